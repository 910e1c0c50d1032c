/*
 * Holds a lesson's title, description and chapter list, all set once by the constructor. The list
 * reference is stored as passed, so later changes the caller makes to that list show up here.
 * LessonAdapter reads these to build one row per chapter.
 */
package lc;

import java.util.ArrayList;

/** One lesson of a course plan, with its chapters. */
public class Lesson {
    private final String id;
    private final String title;
    private final ArrayList<Chapter> chapters;
    private final String description;

    public Lesson(String id, String title, ArrayList<Chapter> chapters, String description) {
        this.id = id;
        this.title = title;
        this.chapters = chapters;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public String getDescription() {
        return description;
    }
}
