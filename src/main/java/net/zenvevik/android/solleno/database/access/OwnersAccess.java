/*
 * Maps rows of owners_table, keyed by _id, to Owner objects and back for the inherited AccessBase
 * operations. The owner type and usage enums are stored as their string codes and matched against
 * those codes when read.
 */
package net.zenvevik.android.solleno.database.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.zenvevik.android.solleno.database.tables.Owners;
import net.zenvevik.android.solleno.model.Owner;
import net.zenvevik.android.solleno.model.constants.OwnerType;
import net.zenvevik.android.solleno.model.constants.OwnerUsage;

public class OwnersAccess extends AccessBase<Owner> {

    /**
     * Constructor
     * @param ctx Application context
     */
    public OwnersAccess(Context ctx) {
        super(ctx, "owners_table", "_id", Owners.ALL_COLUMNS);
    }

    @Override
    protected Owner getObjectFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String ownerType = cursor.getString(cursor.getColumnIndexOrThrow("owner_type"));
        String ownerUsage = cursor.getString(cursor.getColumnIndexOrThrow("owner_usage"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String cnp = cursor.getString(cursor.getColumnIndexOrThrow("cnp"));
        String mail = cursor.getString(cursor.getColumnIndexOrThrow("mail"));
        String county = cursor.getString(cursor.getColumnIndexOrThrow("county"));
        Owner owner = new Owner();
        owner.setOwnerID(id).setOwnerName(name).setOwnerCNP(cnp).setOwnerMail(mail).setOwnerCounty(county);
        // A NULL type leaves the owner's type unset; any non-NULL code other than the business one
        // is read as personal.
        if(ownerType != null) {
            if(ownerType.equals(OwnerType.OWNER_BUSINESS.getOwnerType())){
                owner.setOwnerType(OwnerType.OWNER_BUSINESS);
            } else {
                owner.setOwnerType(OwnerType.OWNER_PERSONAL);
            }
        }
        // Only the personal-usage code is recognised; NULL or any other stored value leaves usage
        // unset.
        if(ownerUsage != null) {
            if (ownerUsage.equals(OwnerUsage.OWNER_PERSONAL_USAGE.getOwnerUsage())) {
                owner.setOwnerUsage(OwnerUsage.OWNER_PERSONAL_USAGE);
            }
        }
        return owner;
    }

    @Override
    protected void putContentValues(ContentValues contentValues, Owner object) {
        // A missing enum is stored as NULL, which getObjectFromCursor reads back as unset.
        contentValues.put("owner_type",
                object.getOwnerType() != null ? object.getOwnerType().getOwnerType() : null);
        contentValues.put("owner_usage",
                object.getOwnerUsage() != null ? object.getOwnerUsage().getOwnerUsage() : null);
        // _id is not written, so update matches on it without changing it and insert leaves it to
        // the database.
        contentValues.put("name", object.getOwnerName());
        contentValues.put("cnp", object.getOwnerCNP());
        contentValues.put("mail", object.getOwnerMail());
        contentValues.put("county", object.getOwnerCounty());
    }

    @Override
    protected long getObjectID(Owner object) {
        return object.getOwnerID();
    }
}
