/*
 * Holds one home-screen section as a Serializable bean: name, title, subtitle, image, url, a tag
 * string, a tag list and item strings. Fields stay null until set, and setTags is the only setter
 * that changes its input.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSection implements Serializable {

    private String name, title, subtitle, image, url, tags;
    private ArrayList<String> items, tagList;
    static final long serialVersionUID = 727566175075960653L;

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setTagList(ArrayList<String> tagList) {
        this.tagList = tagList;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Turns a JSON-style array string into space-separated words: ["a","b"] becomes "a b", since
     * commas become spaces and brackets and quotes are removed. A null argument throws inside the
     * try and leaves tags as an empty string.
     */
    public void setTags(String tags) {
        try {
            tags = tags.replace(",", " ");

            tags = tags.replace("]", "");
            tags = tags.replace("[", "");
            tags = tags.replace("\"", "");
            this.tags = tags;
        } catch (Exception e) {
            e.printStackTrace();
            this.tags = "";
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
