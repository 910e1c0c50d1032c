package com.ixnonor.crafts.fragment.newTracking.model;

// Answer of the story console: {home:{stories:[{pages:[...]}]}}
public class Base {
    private Home home;

    public Home getHome() {
        return home;
    }
}
