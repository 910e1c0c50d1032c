package com.ixnonor.crafts.fragment.newTracking.model;

import java.util.ArrayList;
import java.util.List;

// One page of a story: its images, colours and up to three lines of text.
public class Page {
    private String topImage;
    private String bottomImage;
    private String backgroundColor;
    private String textColor;
    private List<Text> texts = new ArrayList<>();

    public String getTopImage() {
        return topImage;
    }

    public String getBottomImage() {
        return bottomImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public List<Text> getTexts() {
        return texts;
    }
}
