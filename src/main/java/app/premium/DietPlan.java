package app.premium;

import java.util.ArrayList;

// One plan (course) of the learn-series list; rawJson is the plan's own JSON (the lesson screen's dietData).
// Same shape as plans.DietPlanItem.
public class DietPlan {
    private String name;
    private String packageName;
    private String coverImage;
    private String description;
    private String badge;
    private String detail;
    private String quote;
    private ArrayList<String> goals;
    private String rawJson;

    public DietPlan(String name, String packageName, String coverImage, String description, String badge,
                    String detail, String quote, ArrayList<String> goals, String rawJson) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.badge = badge;
        this.detail = detail;
        this.quote = quote;
        this.goals = goals;
        this.rawJson = rawJson;
    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public String getBadge() {
        return badge;
    }

    public String getRawJson() {
        return rawJson;
    }
}
