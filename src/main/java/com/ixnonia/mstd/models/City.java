package com.ixnonia.mstd.models;

/**
 * Holds a city record; toString returns only name, so any list that shows these objects through
 * toString displays the name.
 */
public class City {
    public int id;
    public String name;
    public String shortName;

    public City() {
        id = 0;
        name = "";
        shortName = "";
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
