/*
 * One line of page text; bold is a Boolean and may be null.
 */
package com.ixnonor.crafts.fragment.newTracking.model;

public class Text {
    private String text;
    private Boolean bold;

    public String getText() {
        return text;
    }

    public Boolean getBold() {
        return bold;
    }
}
