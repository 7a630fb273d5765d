/*
 * Owner details attached to a Masina; vehicle_usage and county default to -1.
 */
package net.zenvevik.android.solleno.database.v2.models;

public class OwnerInfo {

    public String name = "";
    public String email = "";
    public int legal_person = 0;
    public int vehicle_usage = -1;
    public String phone_no = "";
    public int county = -1;
}
