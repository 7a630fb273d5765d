/*
 * Describes the owner-info table for the @Model mapping: the annotated fields name its columns and
 * the table interface holds their names. The class has no queries and, unlike the other table
 * classes here, does not extend BaseDBTable.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBOwnerInfo.table.table_name)
public class DBOwnerInfo {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.ID_masina)
    private long ID_masina;
    @Field(Name = table.name)
    private String name;
    @Field(Name = table.phone_no)
    private String phone_no;
    @Field(Name = table.email)
    private String email;
    @Field(Name = table.county)
    private int county;
    @Field(Name = table.legal_person)
    private int legal_person;
    @Field(Name = table.vehicle_usage)
    private int vehicle_usage;

    /**
     * Three constants differ from their column names: name, phone_no and email map to owner_name,
     * owner_phone_no and owner_email.
     */
    public interface table {
        String table_name = "masinamea__owner_info";
        String ID = "ID";
        String ID_masina = "ID_masina";
        String name = "owner_name";
        String phone_no = "owner_phone_no";
        String email = "owner_email";
        String county = "county";
        String legal_person = "legal_person";
        String vehicle_usage = "vehicle_usage";
    }
}
