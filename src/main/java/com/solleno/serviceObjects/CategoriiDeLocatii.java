/*
 * Holds a location category's id, title and icon as strings through plain accessors; nothing is
 * validated, so unset fields stay null.
 */
package com.solleno.serviceObjects;

/** A location category from location/ getCategories. */
public class CategoriiDeLocatii {
    private String id;
    private String title;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
