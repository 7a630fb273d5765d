package com.ixnonia.mstd.models;

import java.util.ArrayList;

/**
 * Groups road-assistance cards under a shared header, footer, type and name, with text fields that
 * start empty and a card list that starts empty.
 */
public class RoadAssistanceCardGroupObject {
    public String cardsHeaderInfo;
    public String cardsFooterInfo;
    public String cardsType;
    public String cardsName;
    public ArrayList<RoadAssistanceCardObject> cards;

    public RoadAssistanceCardGroupObject() {
        cardsHeaderInfo = "";
        cardsFooterInfo = "";
        cardsType = "";
        cardsName = "";
        cards = new ArrayList<RoadAssistanceCardObject>();
    }
}
