/*
 * One kilometre reading for a car, with its ID and date.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.util.Calendar;

public class KilometersUpdate {
// ------------------------------ FIELDS ------------------------------
    public long ID;
    public long carID;
    public long value;
    public Calendar date;
}
