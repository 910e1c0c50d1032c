/*
 * Holds one group of apps from the apps-grouping data: its id, name, short description, image URL
 * and its apps in order. GroupingAdapter shows one row per group.
 */
package fc;

import java.util.ArrayList;

/** A group of apps served by the apps-grouping console: home.groups[]. */
public class AppGroup {
    String id;
    String name;
    String shortDescription;
    String imageUrl;
    /**
     * May be null, in which case GroupingAdapter shows the group with an empty app strip.
     */
    ArrayList<GroupedApp> apps;

    public AppGroup(String id, String name, String shortDescription, String imageUrl, ArrayList<GroupedApp> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<GroupedApp> getApps() {
        return apps;
    }
}
