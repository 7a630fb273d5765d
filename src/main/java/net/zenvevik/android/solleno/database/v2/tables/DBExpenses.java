/*
 * Declares the expense table, its column names and annotated fields typed for each column:
 * journey_id, date, cost and a type code, all held as long. It runs no queries, and the table
 * interface supplies the names the annotations reference.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBExpenses.table.table_name)
public class DBExpenses extends BaseDBTable {

    public static interface table {
        String table_name = "masinamea__expenses";
        String ID = "ID";
        String journeyID = "journey_id";
        String date = "date";
        String cost = "cost";
        String type = "type";
    }

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.date)
    private long date;

    @Field(Name = table.journeyID)
    private long journeyID;

    @Field(Name = table.cost)
    private long cost;

    @Field(Name = table.type)
    private long type;
}
