/*
 * Holds a product's name, value and picture as text; Serializable, so it can be passed as a
 * Serializable extra.
 */
package com.solleno.holders;

import java.io.Serializable;

/** A product a location lists: name, value (price) and picture. */
public class Product implements Serializable {
    /**
     * Fixed, so serialized copies stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String nume;
    private String value;
    private String image;

    public String getNume() {
        return nume;
    }

    public void setNume(String nume) {
        this.nume = nume;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
