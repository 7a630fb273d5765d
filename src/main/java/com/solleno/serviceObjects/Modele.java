/*
 * Holds a car model's id and name plus its category's name and slug, all as strings through plain
 * accessors with no checks.
 */
package com.solleno.serviceObjects;

/** A car model from vehicle/ getModels. */
public class Modele {
    private String id;
    private String name;
    /**
     * The category name and slug travel with each model, so models can be grouped by category
     * without a separate lookup.
     */
    private String category_name;
    private String category_slug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_slug() {
        return category_slug;
    }

    public void setCategory_slug(String category_slug) {
        this.category_slug = category_slug;
    }
}
