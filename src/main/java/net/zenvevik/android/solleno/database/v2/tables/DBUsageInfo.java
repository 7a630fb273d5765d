/*
 * Declares the usage-info table for the annotation-based mapping: each annotated field is tied to
 * a column whose name comes from the nested table interface, and the table name appears both in
 * @Model and as table_name. It holds no methods.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = "masinamea__usage_info")
public class DBUsageInfo {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.ID_masina)
    private long ID_masina;
    @Field(Name = table.registration_date)
    private long registration_date;
    /**
     * procurement_date is kept as a String, while registration_date is a long.
     */
    @Field(Name = table.procurement_date)
    private String procurement_date;
    @Field(Name = table.km_no)
    private long km_no;

    /**
     * Column names used by the annotations above.
     */
    public interface table {
        public static final String table_name = "masinamea__usage_info";
        public static final String ID = "ID";
        public static final String ID_masina = "ID_masina";
        public static final String registration_date = "registration_date";
        public static final String procurement_date = "procurement_date";
        public static final String km_no = "km_no";
    }
}
