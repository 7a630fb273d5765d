/*
 * Declares the fuel supply table and maps its columns to annotated fields: journey_id and date as
 * long, quantity, cost per litre and total cost as double, and location as text. It defines no
 * query methods; the table interface supplies the names that the @Model, @Id and @Field
 * annotations reference.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBFuelSupply.table.table_name)
public class DBFuelSupply extends BaseDBTable {

    public static interface table {
        String table_name = "masinamea__fuel_supplys";
        String ID = "ID";
        String journeyID = "journey_id";
        String date = "date";
        String quantity = "quantity";
        String costPerLitre = "cost_per_litre";
        String totalCost = "total_cost";
        String location = "location";
    }

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.date)
    private long date;

    @Field(Name = table.journeyID)
    private long journeyID;

    @Field(Name = table.quantity)
    private double quantity;

    @Field(Name = table.costPerLitre)
    private double costPerLitre;

    /**
     * Total cost is its own column next to quantity and cost per litre; nothing in this class
     * computes or checks it against them.
     */
    @Field(Name = table.totalCost)
    private double totalCost;

    @Field(Name = table.location)
    private String location;

}
