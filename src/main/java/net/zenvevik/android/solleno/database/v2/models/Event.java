/*
 * Holds one scheduled reminder for a vehicle, with due and done dates, alert timing and
 * recurrence, and state flags. Each nested enum pairs a stored integer id with a display label.
 * Each converts an id back through getById, a linear scan over values() that returns null for an
 * unknown id.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.util.Calendar;

public class Event
{
	// ------------------------------ FIELDS ------------------------------
	public long ID = -1;
	public String event_id = "";
	public long vehicleID;
	public String name;
	public String description;
	public Type type;
	public Calendar dueDate;
	public Calendar doneDate;
	public AlertPreTime alertPreTime;
	public AlertRecurrence alertRecurrence;
	public boolean wasTriggered = false;
	public boolean isDone = false;
	public boolean isActive = false;

	/**
	 * Ids run from 1 to 7 in declaration order, so NEVER is 1, not 0.
	 */
	public enum AlertRecurrence
	{
		NEVER(1, "niciodata"),
		TWO_WEEKS(2, "la 2 saptamani"),
		MONTHLY(3, "lunar"),
		QUARTERLY(4, "la 3 luni"),
		HALF_YEARLY(5, "la 6 luni"),
		YEARLY(6, "anual"),
		TWO_YEARS(7, "la 2 ani");

		private int alertRecurrenceId;
		private String title;

		AlertRecurrence(int alertRecurrenceId, String title)
		{
			this.alertRecurrenceId = alertRecurrenceId;
			this.title = title;
		}

		/**
		 * An id outside 1 to 7, such as 0, returns null rather than NEVER, so a caller must check
		 * the result before using it.
		 */
		public static AlertRecurrence getById(int id)
		{
			for (AlertRecurrence rec : values())
				if (id == rec.getAlertRecurrenceId())
					return rec;
			return null;
		}

		public int getAlertRecurrenceId()
		{
			return alertRecurrenceId;
		}

		public String getText()
		{
			return title;
		}
	}

	public enum AlertPreTime
	{
		ON_TIME(1, "La timp"),
		ONE_DAY(2, "Cu o zi inainte"),
		ONE_WEEK(3, "Cu o saptamana inainte"),
		ONE_MONTH(4, "Cu o luna inainte");

		private int alertId;
		private String title;

		AlertPreTime(int alertId, String title)
		{
			this.alertId = alertId;
			this.title = title;
		}

		/**
		 * Follows the same pattern as AlertRecurrence.getById: ids 1 to 4 resolve, and anything
		 * else yields null.
		 */
		public static AlertPreTime getById(int id)
		{
			for (AlertPreTime alert : values())
				if (id == alert.getAlertId())
					return alert;
			return null;
		}

		public int getAlertId()
		{
			return alertId;
		}

		public String getText()
		{
			return title;
		}
	}

	/**
	 * Unlike the alert enums, ids start at 0, so MEMO is 0 and SCHIMBARE_BATERIE is 14; getById
	 * returns null outside that range.
	 */
	public enum Type
	{
		MEMO(0, "Memo"),
		RCA(1, "RCA"),
		CASCO(2, "CASCO"),
		EXTINCTOR(3, "Extinctor"),
		TRUSA_MEDICALA(4, "Trusa Medicala"),
		RATA_CASCO(5, "Rata Casco"),
		ITP(6, "ITP"),
		ROVINIETA(7, "Rovinieta"),
		RATA_MASINA(8, "Rata Masina"),
		REVIZIE_AUTO(9, "Revizie Auto"),
		IESIRE_GARANTIE(10, "Iesire din Garantie"),
		EXPIRARE_PERMIS(11, "Expirare Permis"),
		PRESIUNE_ROTI(12, "Presiune Roti"),
		SCHIMBARE_CAUCIUCURI(13, "Schimbare Cauciucuri"),
		SCHIMBARE_BATERIE(14, "Schimbare Baterie");

		private int tipId;
		private String title;

		Type(int tipId, String title)
		{
			this.tipId = tipId;
			this.title = title;
		}

		public static Type getById(int tipId)
		{
			for (Type type : values())
				if (tipId == type.getTipId())
					return type;
			return null;
		}

		public int getTipId()
		{
			return tipId;
		}

		public String getText()
		{
			return title;
		}
	}
}
