/*
 * One expense row that can be sorted by date, newest first.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Expense implements Serializable, Comparable<Expense>
{
// ------------------------------ FIELDS ------------------------------

    public long ID;
    public long type;
    public long cost;
    public Calendar date;

// ------------------------ CANONICAL METHODS ------------------------

    public String getCostTypeString(List<CostType> costTypeList){
        for(CostType element : costTypeList)
            if(type == element.ID)
                return element.name;
        return null;
    }

    @Override
    public int compareTo(Expense o)
    {
        // Returns -1 when this date is later and 1 otherwise, so later expenses sort first; both
        // dates must be non-null.
        return (int) ((this.date.getTimeInMillis()-o.date.getTimeInMillis())>0?-1: 1); // newer items first
    }
}
