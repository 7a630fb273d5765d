/*
 * Static helpers that convert between Calendar, Date and millisecond values and format them with
 * SimpleDateFormat patterns; null Calendar or Date inputs give null instead of throwing.
 */
package net.zenvevik.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils 
{
	public static String calendarToString(Calendar calendar, String format)
	{
		String strDate = null;
		
		if(calendar == null)
			return null;
		
		// Formatting uses the English locale, so month and day names do not follow the device
		// language, while the time zone is the default one.
		SimpleDateFormat sdfDay = new SimpleDateFormat(format, Locale.ENGLISH);
		
		Date date = toDate(calendar);
		strDate = sdfDay.format(date);

		return strDate;
	}
	
	public static String dateToString(Date date, String format)
	{
		String strDate = null;
		
		if(date != null)
		{
			SimpleDateFormat sdfDay = new SimpleDateFormat(format, Locale.ENGLISH);
			strDate = sdfDay.format(date);
		}

		return strDate;
	}
	
	public static String dateToString(long dateMilliseconds, String format)
	{
		String strDate = null;
		Date date = new Date(dateMilliseconds);
		
		if(date != null)
		{
			SimpleDateFormat sdfDay = new SimpleDateFormat(format, Locale.ENGLISH);
			strDate = sdfDay.format(date);
		}

		return strDate;
	}

	public static Calendar getCurrentDateTime()
	{
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(System.currentTimeMillis());
		return result;
	}
	
	public static Calendar getCurrentDate()
	{
		Calendar now = getCurrentDateTime();
		// Passes the 0-based month straight through, matching toCalendar's convention.
		return toCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * @param month 0 = Jan, 11 = Dec
	 * @param day 1-31
	 */
	public static Calendar toCalendar(int year, int month, int day)
	{
		Calendar result = Calendar.getInstance();
		// Starting from the epoch leaves seconds and milliseconds at zero; the hour and minute are
		// those of the epoch in the default time zone, since set touches only year, month and day.
		result.setTimeInMillis(0);
		result.set(year, month, day);
		return result;
	}
	
	public static Calendar toCalendar(Date date)
	{
		Calendar result = null;
		
		if (date != null)
		{
			result = Calendar.getInstance();
			result.setTime(date);
		}
		
		return result;
	}
	
	public static Date toDate(Calendar calendar)
	{
		return calendar != null ? calendar.getTime() : null;
	}
}
