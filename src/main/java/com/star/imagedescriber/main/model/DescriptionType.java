/*
 * An immutable holder for one description option, set once in the constructor and read through
 * getters. iconResId holds a resource id.
 */
package com.star.imagedescriber.main.model;

/**
 * One kind of description the describer offers: its title, the key sent to the API and its icon.
 */
public class DescriptionType {
    private final String title;
    private final String type;
    private final int iconResId;

    public DescriptionType(String title, String type, int iconResId) {
        this.title = title;
        this.type = type;
        this.iconResId = iconResId;
    }

    public String getTitle() {return title;}
    public String getType() {return type;}
    public int getIconResId() {return iconResId;}
}
