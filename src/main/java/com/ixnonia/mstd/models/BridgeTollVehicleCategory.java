package com.ixnonia.mstd.models;

/**
 * Describes a bridge-toll vehicle category with text fields that start empty, and builds the two
 * display strings shown for it in a form and on a confirmation.
 */
public class BridgeTollVehicleCategory {
    static final String TAG = "BridgeTollVehicleCategory";

    public String id;
    public String name;
    public String price;
    public String currency;

    public BridgeTollVehicleCategory() {
        super();
        id = "";
        name = "";
        price = "";
        currency = "";
    }

    /**
     * For id "2", name "Car", price "10" and currency "EUR" this gives "2 - Car (10 EUR)".
     */
    public String getFormDisplayText() {
        String text = id + " - " + name + " (" + price + " " + currency + ")";
        return text;
    }

    /**
     * With the same values this gives "2. Car", without price or currency.
     */
    public String getConfirmationDisplayText() {
        String text = id + ". " + name;
        return text;
    }
}
