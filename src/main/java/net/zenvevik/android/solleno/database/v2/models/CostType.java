/*
 * Plain record for a cost category: its ID, name and deleted flag.
 */
package net.zenvevik.android.solleno.database.v2.models;

public class CostType {
// ------------------------------ FIELDS ------------------------------

    public long ID;
    public String name;
    public boolean isDeleted = false;
}
