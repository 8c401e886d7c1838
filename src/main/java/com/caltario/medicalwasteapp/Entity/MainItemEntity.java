/*
 * Menu row fixed at construction: icon is an int resource id, and name and message are plain
 * strings passed through unchanged.
 */
package com.caltario.medicalwasteapp.Entity;

/**
 * Home-menu row: icon resource, name and message.
 */
public class MainItemEntity {
    private int icon;
    private String name;
    private String message;

    public MainItemEntity(int icon, String name, String message) {
        this.icon = icon;
        this.name = name;
        this.message = message;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
