/*
 * Holds a bridge-toll order as plain public fields, starting with a fresh vehicle category and
 * empty strings so no field is null after construction.
 */
package com.ixnonia.mstd.models;

public class BridgeTollOrderInfo {
    static final String TAG = "BridgeTollOrderInfo";

    public BridgeTollVehicleCategory vehicleCategory;
    public String vehicleNumber;
    public String personName;
    public String personPhone;
    public String personEmail;
    public String orderId;
    public String smsNumber;
    public String smsText;

    public BridgeTollOrderInfo() {
        super();
        vehicleCategory = new BridgeTollVehicleCategory();
        vehicleNumber = "";
        personName = "";
        personPhone = "";
        personEmail = "";
        orderId = "";
        smsNumber = "";
        smsText = "";
    }
}
