/*
 * Stores Notification models in the SQLite "notifications" table and reads them back. The
 * annotated fields describe the columns, so the helper's getTableCreate can build the CREATE
 * statement from this class. Each public method opens a database through the inherited dbHelper,
 * runs one statement and closes the database again. When a call throws, most methods call
 * createTable and return their default result (an empty Notification or list). Booleans are stored
 * as 1/0 integers and dates as epoch milliseconds.
 */
package com.ixnonia.mstd.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnonia.mstd.models.Notification;

import java.util.ArrayList;
import java.util.Calendar;

import net.zenvevik.android.solleno.database.v2.tables.BaseDBTable;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;
import net.zenvevik.android.utils.Logger;

/**
 * The table name given here must match the name used in the SQL below, because createTable builds
 * the schema from this class.
 */
@Model(TableName = DBNotifications.DBNotification.table_name)
public class DBNotifications extends BaseDBTable {

	/**
	 * Column names shared by the annotations, the ContentValues keys and the raw SQL strings, so a
	 * rename here changes all of them together.
	 */
	public interface DBNotification {
		static final String table_name = "notifications";

		static final String entry = "entry";
		static final String type = "type";
		static final String category = "category";
		static final String icon = "icon";
		static final String sound = "sound";
		static final String vibrate = "vibrate";
		static final String lights = "lights";
		static final String title = "title";
		static final String message = "message";
		static final String page = "page";
		static final String link = "link";
		static final String viewed = "viewed";
		static final String date_created = "date_created";
		static final String date_viewed = "date_viewed";
	}

	@Id(Name = DBNotification.entry)
	private long entry;

	@Field(Name = DBNotification.type)
	private int type;

	@Field(Name = DBNotification.category)
	private int category;

	@Field(Name = DBNotification.icon)
	private int icon;

	@Field(Name = DBNotification.sound)
	private int sound;

	@Field(Name = DBNotification.vibrate)
	private int vibrate;

	@Field(Name = DBNotification.lights)
	private int lights;

	@Field(Name = DBNotification.title)
	private String title;

	@Field(Name = DBNotification.message)
	private String message;

	@Field(Name = DBNotification.page)
	private int page;

	@Field(Name = DBNotification.link)
	private String link;

	@Field(Name = DBNotification.viewed)
	private int viewed;

	@Field(Name = DBNotification.date_created)
	private long date_created;

	@Field(Name = DBNotification.date_viewed)
	private int date_viewed;

	/**
	 * Copies the cursor's current row into a new Notification. Columns are looked up by name, so
	 * column order does not matter, but getColumnIndexOrThrow throws if a column is missing.
	 * Integer flags become booleans through getBoolean, and the page number is mapped back through
	 * PageType.getByEntry.
	 */
	private Notification extractNotification (Cursor cursor)
	{
		Notification notification = new Notification();
		notification.entry = cursor.getLong(cursor
				.getColumnIndexOrThrow(DBNotification.entry));
		notification.type = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.type));
		notification.category = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.category));
		notification.icon = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.icon));
		notification.sound = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.sound));
		notification.vibrate = getBoolean(cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.vibrate)));
		notification.lights = getBoolean(cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.lights)));
		notification.title = cursor.getString(cursor
				.getColumnIndexOrThrow(DBNotification.title));
		notification.message = cursor.getString(cursor
				.getColumnIndexOrThrow(DBNotification.message));
		notification.page = Notification.PageType.getByEntry(cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.page)));
		notification.link = cursor.getString(cursor
				.getColumnIndexOrThrow(DBNotification.link));
		notification.viewed = getBoolean(cursor.getInt(cursor
				.getColumnIndexOrThrow(DBNotification.viewed)));
		
		// A stored value of 0 or less leaves date_created unset rather than producing a Calendar
		// at the epoch; date_viewed is handled the same way below.
		long date = cursor.getLong(cursor.getColumnIndexOrThrow(DBNotification.date_created));
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			notification.date_created = calendar;
		}

		date = cursor.getLong(cursor.getColumnIndexOrThrow(DBNotification.date_viewed));
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			notification.date_viewed = calendar;
		}
		
		return notification;
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the row. This method has no try block, so
	 * exceptions reach the caller. The page, date_created and date_viewed fields must be non-null,
	 * because each is dereferenced.
	 */
	public long insert(Notification notification) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(DBNotification.type, notification.type);
		values.put(DBNotification.category, notification.category);
		values.put(DBNotification.icon, notification.icon);
		values.put(DBNotification.sound, notification.sound);
		values.put(DBNotification.vibrate, notification.vibrate);
		values.put(DBNotification.lights, notification.lights);
		values.put(DBNotification.title, notification.title);
		values.put(DBNotification.message, notification.message);
		values.put(DBNotification.page, notification.page.getEntry());
		values.put(DBNotification.link, notification.link);
		values.put(DBNotification.viewed, notification.viewed);
		
		// Both dates are saved as epoch milliseconds, which extractNotification turns back into
		// Calendars.
		values.put(DBNotification.date_created, notification.date_created.getTimeInMillis());
		values.put(DBNotification.date_viewed, notification.date_viewed.getTimeInMillis());

		long rowId = db.insert(DBNotification.table_name, null, values);
		db.close();
		return rowId;
	}

	/**
	 * The id is concatenated into the SQL, which is safe only because it is a long. If several
	 * rows matched, the loop would keep the last one. When no row matches, or the query fails, the
	 * caller gets a freshly constructed Notification.
	 */
	public Notification select(long entry) {
		Notification notification = new Notification();
		try {
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + DBNotification.table_name
					+ " WHERE " + DBNotification.entry + " = " + entry, null);

			while (cursor.moveToNext()) {
				notification = extractNotification(cursor);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			createTable();
		}
		return notification;
	}
	
	/**
	 * Deletes the row only if it has already been viewed (viewed = 1); an unviewed notification
	 * with this id is kept.
	 */
	public void delete(long entry) {
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(DBNotification.table_name, DBNotification.entry + " = ? AND " + DBNotification.viewed + " = 1", new String[] { String.valueOf(entry) });
			db.close();
		} catch (Exception e) {
			createTable();
		}
	}

	/**
	 * Same viewed-only rule as delete(long), keyed on the model's entry field.
	 */
	public void delete(Notification notification) {
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(DBNotification.table_name, DBNotification.entry + " = ? AND " + DBNotification.viewed + " = 1", new String[] { String.valueOf(notification.entry) });
			db.close();
		} catch (Exception e) {
			createTable();
		}
	}
	
	/**
	 * An id of 0 is ignored before the database is opened. Only the flag is set; date_viewed is
	 * not touched.
	 */
	public void setViewed(long entry) {
		try {
			if (entry == 0)
				return;

			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(DBNotification.viewed, 1);
			
			db.update(DBNotification.table_name, values, DBNotification.entry + " = ?", new String[] { String.valueOf(entry) });
			db.close();
		} catch (Exception e) {
			createTable();
		}
	}

	/**
	 * Unlike setViewed, this can reset the flag to 0 and does not skip id 0.
	 */
	public void updateViewed(long entry, boolean status) {
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(DBNotification.viewed, status == true ? 1 : 0);
			
			db.update(DBNotification.table_name, values, DBNotification.entry + " = ?", new String[] { String.valueOf(entry) });
			db.close();
		} catch (Exception e) {
			createTable();
		}
	}

	/**
	 * Returns unviewed rows with the newest date_created first. A failure while reading rows is
	 * logged, and the rows read so far are still returned.
	 */
	public ArrayList<Notification> getAllUnreadNotifications() {
		ArrayList<Notification> notificationList = new ArrayList<Notification>();
		try {
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + DBNotification.table_name +
					" WHERE " + DBNotification.viewed + " = 0 ORDER BY " + DBNotification.date_created + " DESC", null);

			try {
				while (cursor.moveToNext()) {
					notificationList.add(extractNotification(cursor));
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				Logger.d(ex);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			createTable();
		}
		return notificationList;
	}

	/**
	 * Runs the generated CREATE statement. Any error, for example the table already existing, is
	 * swallowed, so the callers' catch blocks can call this freely.
	 */
	public void createTable() {
		try {
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.execSQL(dbHelper.getTableCreate(DBNotifications.class));
		} catch (Exception e) {
		}
	}

}
