/*
 * Holds one content item (title, image, link, category, tags and a view count) as a Serializable
 * bean. Fields start as empty strings, so getters return "" rather than null unless a setter is
 * given null. A second set of accessors reuses the same fields under other names, so the two
 * naming schemes overwrite each other.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

import app.shared.AnalyticsHelper;

public class ContentCard implements Serializable {
    static final long serialVersionUID = 727566175075960653L;
    private String category = "";
    private String link = "";
    private String viewCount = "";

    private String title = "";
    private String imageUrl = "";
    private String subtitle = "";
    private String description = "";
    private String latestTag = "";
    private String favsText = "";
    private ArrayList<String> tags=new ArrayList<>();

    public String getLink() {
        return link;
    }

    public String getFavsText() {
        return favsText;
    }

    /**
     * Returns the list held statically in AnalyticsHelper, which is the same object for every
     * card, as is getSecondaryList.
     */
    public ArrayList<String> getPrimaryList() {
        return AnalyticsHelper.primaryList;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getLatestTag() {
        return latestTag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<String> getSecondaryList() {
        return AnalyticsHelper.secondaryList;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setFavsText(String favsText) {
        this.favsText = favsText;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLatestTag(String latestTag) {
        this.latestTag = latestTag;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Appends up to the first 14 entries, trimmed, skipping blank ones: ["a", " ", "b "] adds a
     * and b, and blank entries still count toward the 14. Repeated calls append again, duplicates
     * included, and a failure partway keeps the tags added before it. A null array adds nothing.
     */
    public void addTags(JSONArray tags){
        if(tags != null){
            try{
                for(int i=0; i<tags.length() && i<14; i++) {
                    String tag = tags.getString(i).trim();
                    if(tag.isEmpty()){
                        continue;
                    }
                    this.tags.add(tag);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * A null or empty count is returned unchanged; "12K" gives "12K views".
     */
    public String getViewsLabel() {
        try {
            return ((this.viewCount == null || this.viewCount.isEmpty()) ? this.viewCount : (this.viewCount + " views"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // the video/category id is kept in category, the channel in link,
    // the thumbnail in subtitle and the gradient colours in description/latestTag
    public void setCode(String code) {
        this.category = code;
    }

    public String getCode() {
        return category;
    }

    public String getChannel() {
        return link;
    }

    /**
     * Shares subtitle with setSubtitle, so whichever setter runs last decides the value.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.subtitle = thumbnailUrl;
    }

    /**
     * These write description and latestTag, so setDescription and setLatestTag overwrite the
     * colours and the reverse.
     */
    public void setStartColor(String startColor) {
        this.description = startColor;
    }

    public void setEndColor(String endColor) {
        this.latestTag = endColor;
    }

    // favourites are keyed by title
    public String getKey() {
        // Changing the title also changes this key.
        return title;
    }
}
