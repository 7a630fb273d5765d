/*
 * Technical vehicle data: engine capacity, power, an int fuel code, chassis and colour.
 */
package net.zenvevik.android.solleno.database.v2.models;

public class VehicleInfo {
    public int engine_capacity = 0;
    public int power = 0;
    public int fuel = 0;
    public String chassis;
    public String color;
}
