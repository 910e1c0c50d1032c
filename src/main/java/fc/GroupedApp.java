/*
 * Holds one app of a group: its name, package name, two image URLs and a colour. GroupingAdapter
 * reads these to draw the app's tile and to open it.
 */
package fc;

/** An app of a group: home.groups[].apps[]. */
public class GroupedApp {
    String id;
    String name;
    String packageName;
    String frontImageUrl;
    String backImageUrl;
    /**
     * A colour string for Color.parseColor, such as #RRGGBB; a value that fails to parse leaves
     * the tile's layout background.
     */
    String color;

    public GroupedApp(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public String getColor() {
        return color;
    }
}
