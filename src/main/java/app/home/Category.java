package app.home;

import java.util.ArrayList;

// A super category of the home tab (OtherCategories "super_categories"): its name, image and sub-sections.
public class Category {
    String name;
    String image;
    public ArrayList<SubSection> items;

    public Category(String name, String image, ArrayList<SubSection> items) {
        this.name = name;
        this.image = image;
        this.items = items;
    }

    public String getName() {
        return name;
    }
}
