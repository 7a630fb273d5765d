/*
 * Builds and shows the date picker dialogs that DateInput opens on click, and adapts one-way
 * formatters to the two-way formatter type. Each dialog's set listener turns the picked year,
 * month and day into a Calendar and passes it to the input's setValue.
 */
package net.zenvevik.android.widget.inputs;

import android.app.DatePickerDialog;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;

import net.zenvevik.android.utils.DateUtils;

abstract class InputHelpers {

	public static DatePickerDialog buildDatePickerDialog(final DateInput dateInput, Calendar minDate , Calendar maxDate) {

		// The picker opens on the input's current date, or on today's date from DateUtils when the
		// input is empty.
		Calendar dateForPicker = dateInput.getValue();
		if (dateForPicker == null) {
			dateForPicker = DateUtils.getCurrentDate();
		}
		
		DatePickerDialog dpDialog = new DatePickerDialog(dateInput.getContext(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						dateInput.setValue(DateUtils.toCalendar(year, monthOfYear,dayOfMonth));
					}
				}, dateForPicker.get(Calendar.YEAR), dateForPicker.get(Calendar.MONTH),dateForPicker.get(Calendar.DAY_OF_MONTH));
		
		
		// With any bound set, the dialog built above is replaced. On Honeycomb and later, the
		// platform picker takes the limits in milliseconds. Older versions use
		// DatePickerDialogWithMaxMinRange, which opens on today or the minimum rather than on the
		// input's current date.
		if(minDate !=null || maxDate !=null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            
	            dpDialog = new DatePickerDialog(dateInput.getContext(),
	            		new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
																
								dateInput.setValue(DateUtils.toCalendar(year, monthOfYear, dayOfMonth));
								
							}
						},
	            dateForPicker.get(Calendar.YEAR),
	            dateForPicker.get(Calendar.MONTH),
	            dateForPicker.get(Calendar.DAY_OF_MONTH));
				
				if(minDate !=null) {
					dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
				}
				 
				if(maxDate !=null) {
					dpDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
				}
			} else {
				dpDialog = new DatePickerDialogWithMaxMinRange(dateInput.getContext(),
						 new DatePickerDialog.OnDateSetListener() {
								
								@Override
								public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
									dateInput.setValue(DateUtils.toCalendar(year, monthOfYear,dayOfMonth));
								}
						
						 }, minDate, maxDate);
	        }
		}
		
		return dpDialog;
	}
	
	
	public static void showDatePickerDialog(DateInput dateInput, Calendar minDate, Calendar maxDate) {
		buildDatePickerDialog(dateInput, minDate, maxDate).show();
	}
	
	public static void showDatePickerDialog(DateInput dateInput) {
		showDatePickerDialog(dateInput, null, null);
	}
	
	public static <TObject> TwoWayValueFormatter<TObject> makeTwoWayFormatter(final ValueFormatter<TObject> formatter) {
		TwoWayValueFormatter<TObject> twoWayFormatter = null;
		
		// A null formatter gives null, which DateInput and OptionInput store as having no
		// formatter.
		if(formatter != null) {
			twoWayFormatter = new TwoWayValueFormatter<TObject>() {

				@Override
				public CharSequence toString(TObject object) {
					return formatter.toString(object);
				}

				@Override
				public TObject fromString(CharSequence stringObject) {
					// Parsing is not supported: every call returns null, so text never converts
					// back to a value.
					return null;
				}
			};
		} 
		
		return twoWayFormatter;
	}

}
