package com.ixnonia.mstd.models;

/**
 * Holds a fine type whose toString returns only its name, so lists that show it through toString
 * display that name.
 */
public class FineType {
    public int id;
    public String name;

    public FineType() {
        id = 0;
        name = "";
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
