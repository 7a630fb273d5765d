/*
 * Holds a service's icon and name as text; Serializable like Product, with a fixed
 * serialVersionUID.
 */
package com.solleno.holders;

import java.io.Serializable;

/** A service a location offers: icon and name. */
public class Service implements Serializable {
    private static final long serialVersionUID = 1L;
    private String icon;
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
