/*
 * One fuel purchase, with date, litres, price per litre, total cost and place, ordered newest
 * first.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.io.Serializable;
import java.util.Calendar;

public class FuelSupply implements Serializable, Comparable<FuelSupply> {
// ------------------------------ FIELDS ------------------------------

    public long ID;
    public Calendar date;
    public double quantity;
    public double costPerLitre;
    public double totalCost;
    public String location;

// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public int compareTo(FuelSupply o)
    {
        // Returns -1 only if this date is later and 1 otherwise; a null date throws
        // NullPointerException.
        return (int) ((this.date.getTimeInMillis()-o.date.getTimeInMillis())>0?-1: 1); // newer items first
    }
}
