/*
 * Holds the list of stories under the console answer's home object.
 */
package com.ixnonor.crafts.fragment.newTracking.model;

import java.util.List;

public class Home {
    private List<Story> stories;

    public List<Story> getStories() {
        return stories;
    }
}
