package com.ixnonia.mstd.models;

import java.util.ArrayList;

/**
 * Holds one benefit category of a road-assistance card: its title, subtitle, overall value with a
 * colour, and a list of subcategories that starts empty and belongs to this object.
 */
public class RoadAssistanceCardCategoryObject {
    public String categoryTitle;
    public String categorySubtitle;
    public String categoryGlobalValue;
    public String categoryGlobalValueColor;
    public ArrayList<RoadAssistanceCardSubcategoryObject> subcategories;

    public RoadAssistanceCardCategoryObject(){
        categoryTitle = "";
        categorySubtitle = "";
        categoryGlobalValue = "";
        categoryGlobalValueColor = "";
        subcategories = new ArrayList<RoadAssistanceCardSubcategoryObject>();
    }
}
