/*
 * Holds a service kind's id, title, icon and small icon, each set as a string through its own
 * setter.
 */
package com.solleno.serviceObjects;

/** A service kind a location can offer. */
public class ServiciiDefinite {
    private String id;
    private String title;
    private String icon;
    private String icon_small;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon_small(String icon_small) {
        this.icon_small = icon_small;
    }
}
