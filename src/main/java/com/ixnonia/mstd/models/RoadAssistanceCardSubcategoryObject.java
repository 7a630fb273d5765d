package com.ixnonia.mstd.models;

/**
 * Holds one subcategory line of a card category, such as an image URL, title, limit, value and
 * info text, with every field starting as an empty string.
 */
public class RoadAssistanceCardSubcategoryObject {
    public String subcategoryImageURL;
    public String subcategoryTitle;
    public String subcategoryLimit;
    public String subcategoryValue;
    public String subcategoryInfo;

    public RoadAssistanceCardSubcategoryObject() {
        subcategoryImageURL = "";
        subcategoryTitle = "";
        subcategoryLimit = "";
        subcategoryValue = "";
        subcategoryInfo = "";
    }
}
