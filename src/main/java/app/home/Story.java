package app.home;

// A story bubble of the home tab (home.stories[] of the stories API); its id is the story StoriesActivity loads.
public class Story {
    String id;
    String name;
    String iconUrl;
    String cornerImageUrl;
    String borderColor;

    public Story(String id, String name, String iconUrl, String cornerImageUrl, String borderColor) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.cornerImageUrl = cornerImageUrl;
        this.borderColor = borderColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCornerImageUrl() {
        return cornerImageUrl;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
