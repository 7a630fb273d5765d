package com.ixnonia.mstd.models;

import java.util.ArrayList;

/**
 * Describes one road-assistance card, with its normal and SMS prices kept as text, plus the
 * payment and country details and a list of categories. Two price getters choose the reduced price
 * when one is set and fall back to the original price otherwise.
 */
public class RoadAssistanceCardObject {
    public String cardID;
    public String cardTitle;
    public String cardImgColor;
    public String cardDescription;

    public String cardReducedPrice;
    public String cardPriceCurrency;
    public String cardOriginalPrice;

    public String cardReducedPriceSMS;
    public String cardPriceCurrencySMS;
    public String cardOriginalPriceSMS;

    public String cardPaymentTypes;
    public String cardCountries;
    public String cardType;

    public ArrayList<RoadAssistanceCardCategoryObject> categories;

    public RoadAssistanceCardObject() {
        cardID = "";
        cardTitle = "";
        cardImgColor = "";
        cardDescription = "";
        cardReducedPrice = "";
        cardPriceCurrency = "";
        cardOriginalPrice = "";
        cardReducedPriceSMS = "";
        cardPriceCurrencySMS = "";
        cardOriginalPriceSMS = "";
        cardPaymentTypes = "";
        cardCountries = "";
        cardType = "";
        categories = new ArrayList<RoadAssistanceCardCategoryObject>();
    }

    public boolean isAnnual() {
        // 2 = annual
        if (cardType.equalsIgnoreCase("2")) {
            return true;
        } else {
            return false;
        }
    }

    public String getCurrentPrice() {
        // The test is on text, so reduced "0" with original "120" gives "120" and reduced "99"
        // gives "99"; a value such as "0.00" still counts as a reduced price.
        if (!cardReducedPrice.equalsIgnoreCase("") && !cardReducedPrice.equalsIgnoreCase("0")) {
            return this.cardReducedPrice;
        } else {
            return this.cardOriginalPrice;
        }
    }

    public String getCurrentSMSPrice() {
        // Applies the same rule as getCurrentPrice to the SMS price fields.
        if (!cardReducedPriceSMS.equalsIgnoreCase("") && !cardReducedPriceSMS.equalsIgnoreCase("0")) {
            return this.cardReducedPriceSMS;
        } else {
            return this.cardOriginalPriceSMS;
        }
    }
}
