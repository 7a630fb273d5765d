/*
 * Shared base for table classes: it holds the DBHelper instance and reads stored integers as
 * booleans, where only 1 is true and 0, 2 or -1 are false.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import net.zenvevik.android.solleno.database.v2.DBHelper;

public abstract class BaseDBTable {

    protected DBHelper dbHelper = DBHelper.getInstance();

    protected boolean getBoolean(int value) {
        return value == 1;
    }
}
