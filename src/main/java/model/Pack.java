/*
 * A serializable record of an exercise pack: its title, its image URL and its exercise names as a
 * list of strings. Being Serializable lets it travel as an Intent extra; the constructor stores
 * the list reference as given, without copying it.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

// A pack of exercises shown by PackListActivity (extra "pack_extra").
public class Pack implements Serializable {
    private String title;
    private String imageUrl;
    private ArrayList<String> exercises;

    public Pack(String title, String imageUrl, ArrayList<String> exercises) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.exercises = exercises;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getExercises() {
        return exercises;
    }
}
