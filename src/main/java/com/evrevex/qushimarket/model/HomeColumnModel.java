/*
 * Immutable pair for one home-grid shortcut. icon is an int and title a string, both set once in
 * the constructor, with no setters.
 */
package com.evrevex.qushimarket.model;

/**
 * One shortcut of the home page grid: its icon and title (local data, not from the server).
 */
public class HomeColumnModel {

    private int icon;
    private String title;

    public HomeColumnModel(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
