package com.ixnonia.mstd.models;

/**
 * Holds an institution record with no constructor, so its fields start as 0, null or a null
 * Boolean; toString returns only name for toString-based lists.
 */
public class Institution {
    public int id;
    public String name;
    public String cui;
    public Boolean blocked;
    public String iban;
    public String county;
    public String city;


    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
