/*
 * A date picker dialog that keeps the chosen date within optional bounds by clamping in
 * onDateChanged. A null bound keeps the open defaults, and a change past a bound snaps the picker
 * back to it.
 */
package net.zenvevik.android.widget.inputs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogWithMaxMinRange extends DatePickerDialog{

	/**
	 * These fields are static, so every dialog shares them. onDateChanged writes the accepted or
	 * clamped date here, then sets all three back to 0 before returning.
	 */
	static int currentYear = 0;
	static int currentMonth = 0;
	static int currentDay = 0;
	
	int maxYear = 3000;
	int maxMonth = 12;
	int maxDay = 31;
	
	int minYear = 0;
	int minMonth = 0;
	int minDay = 0;
	
	public DatePickerDialogWithMaxMinRange(Context context,
			OnDateSetListener callBack, Calendar minDate, Calendar maxDate) {
		super(context, callBack, 
				Calendar.getInstance().get(Calendar.YEAR), 
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		
		if(minDate != null) {
			minDay = minDate.get(Calendar.DAY_OF_MONTH);
			minMonth = minDate.get(Calendar.MONTH);
			minYear = minDate.get(Calendar.YEAR);
		}
		
		if(maxDate != null) {
			maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
			maxMonth = maxDate.get(Calendar.MONTH);
			maxYear = maxDate.get(Calendar.YEAR);
		}
		
		// The dialog opens on today. It moves to the minimum only when currentYear is 0 and the
		// minimum's day, month and year are all non-zero.
		if(currentYear == 0 && minYear != 0 && minDay != 0 && minMonth != 0) {
			currentYear = minYear;
			currentDay = minDay;
			currentMonth = minMonth;
			
			updateDate(currentYear, currentMonth, currentDay);
		}
		
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		super.onDateChanged(view, year, monthOfYear, dayOfMonth);
		
		// Compared field by field: a later year, a later month in the max year, or a later day in
		// the max year and month clamps to the maximum.
		if(year > maxYear
			|| (monthOfYear > maxMonth && year == maxYear)
			|| (dayOfMonth > maxDay && year == maxYear && monthOfYear == maxMonth)) {
			
			currentYear = maxYear;
			currentMonth = maxMonth;
			currentDay = maxDay;
			view.updateDate(maxYear, maxMonth, maxDay);
		} else if(year < minYear
				  || (monthOfYear < minMonth && year == minYear)
				  ||(dayOfMonth < minDay && year == minYear && monthOfYear == minMonth) ) {
			
			currentYear = minYear;
			currentMonth = minMonth;
			currentDay = minDay;
			view.updateDate(minYear, minMonth, minDay);
		} else {
			currentYear = year;
			currentMonth = monthOfYear;
			currentDay = dayOfMonth;
		}
		
		//reset de valorile curente pentru urmatoarea sesiune
		currentYear = 0;
		currentMonth = 0;
		currentDay = 0;
	}
}
