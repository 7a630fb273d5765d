/*
 * Declares the vehicle-info table for the annotation-based mapping, with one annotated field per
 * column and the column names kept in the nested table interface. Rows link to another record
 * through ID_masina. fuel, power and engine_capacity are stored as ints, chassis and color as
 * strings. It holds no methods.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = "masinamea__vehicle_info")
public class DBVehicleInfo {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.ID_masina)
    private long ID_masina;
    @Field(Name = table.fuel)
    private int fuel;
    @Field(Name = table.power)
    private int power;
    @Field(Name = table.engine_capacity)
    private int engine_capacity;
    @Field(Name = table.chassis)
    private String chassis;
    @Field(Name = table.color)
    private String color;

    public interface table {
        public static final String table_name = "masinamea__vehicle_info";
        public static final String ID = "ID";
        public static final String ID_masina = "ID_masina";
        public static final String fuel = "fuel";
        public static final String power = "power";
        public static final String engine_capacity = "engine_capacity";
        public static final String chassis = "chassis";
        public static final String color = "color";
    }
}
