/*
 * One story, as its pages in order, starting as an empty list.
 */
package com.ixnonor.crafts.fragment.newTracking.model;

import java.util.ArrayList;
import java.util.List;

public class Story {
    private List<Page> pages = new ArrayList<>();

    public List<Page> getPages() {
        return pages;
    }
}
