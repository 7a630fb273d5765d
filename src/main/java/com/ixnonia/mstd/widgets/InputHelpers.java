/*
 * Builds and shows the date picker dialog used by DateInput, applying its minimum, maximum and
 * hint dates. The chosen day goes back to the input through setValue. Also adapts a one-way
 * ValueFormatter to the two-way interface DateInput stores.
 */
package com.ixnonia.mstd.widgets;

import android.app.DatePickerDialog;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.widget.inputs.DatePickerDialogWithMaxMinRange;
import net.zenvevik.android.widget.inputs.TwoWayValueFormatter;
import net.zenvevik.android.widget.inputs.ValueFormatter;

public abstract class InputHelpers {
	
	/**
	 * Opens on the input's current value, or on today's date when it has none. Bounds and the hint
	 * date are applied only when at least one bound is given.
	 */
	public static DatePickerDialog buildDatePickerDialog(final DateInput dateInput, Calendar minDate, Calendar maxDate, Calendar hintDate)
	{
		Calendar dateForPicker = dateInput.getValue();
		if (dateForPicker == null)
		{
			dateForPicker = DateUtils.getCurrentDate();
		}
		
		DatePickerDialog dialog = new DatePickerDialog(dateInput.getContext(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateInput.setValue(DateUtils.toCalendar(year, monthOfYear, dayOfMonth));
			}
		}, dateForPicker.get(Calendar.YEAR), dateForPicker.get(Calendar.MONTH), dateForPicker.get(Calendar.DAY_OF_MONTH));		
		
		if (minDate != null || maxDate != null)
		{
			// On newer platforms the dialog is rebuilt the same way and the bounds are set on its
			// DatePicker; the hint date then replaces the starting date.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				dialog =  new DatePickerDialog(dateInput.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateInput.setValue(DateUtils.toCalendar(year, monthOfYear, dayOfMonth));
					}
				}, dateForPicker.get(Calendar.YEAR), dateForPicker.get(Calendar.MONTH), dateForPicker.get(Calendar.DAY_OF_MONTH));		
	
				if (minDate != null)
					dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
				if (maxDate != null)
					dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
				if (hintDate != null)
					dialog.getDatePicker().updateDate(hintDate.get(Calendar.YEAR), 
							hintDate.get(Calendar.MONTH), 
							hintDate.get(Calendar.DAY_OF_MONTH));
			} 
			else {
				// On older platforms a range-limited dialog is used only when both bounds are
				// given. With a single bound, the plain dialog from above is returned with no
				// limits and no hint.
				if (minDate != null && maxDate != null) {
					dialog =  new DatePickerDialogWithMaxMinRange(dateInput.getContext(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							dateInput.setValue(DateUtils.toCalendar(year, monthOfYear, dayOfMonth));
						}
					}, minDate, maxDate);
					
					if (hintDate != null)
						dialog.updateDate(hintDate.get(Calendar.YEAR), 
								hintDate.get(Calendar.MONTH), 
								hintDate.get(Calendar.DAY_OF_MONTH));
	
				}		
			}
		}
		
		// Disable keyboard when opening datepicker on honeycomb or above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Blocking descendant focus keeps the keyboard from opening over the picker. A failure
			// here is logged and the dialog is still returned.
			try {
				dialog.getDatePicker().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			} catch (Exception ex)
			{
				Log.w("InputHelpers", ex.getLocalizedMessage());
			}
		}


		return dialog;
	}
	
	public static void showDatePickerDialog(DateInput dateInput, Calendar minDate, Calendar maxDate, Calendar hintDate)
	{
		buildDatePickerDialog(dateInput, minDate, maxDate, hintDate).show();
	}

	/**
	 * Opens the picker with no bounds and no hint date.
	 */
	public static void showDatePickerDialog(DateInput dateInput)
	{
		final DateInput di = dateInput;
		showDatePickerDialog(di, null, null, null);
	}
	
	/**
	 * A null formatter gives null, which DateInput treats as "use its own date format". The
	 * adapter's fromString always returns null.
	 */
	public static <TObject> TwoWayValueFormatter<TObject> makeTwoWayFormatter(
			final ValueFormatter<TObject> formatter) {
		return formatter == null ? null : new TwoWayValueFormatter<TObject>() {
			@Override
			public CharSequence toString(TObject object) {
				return formatter.toString(object);
			}

			@Override
			public TObject fromString(CharSequence stringObject) {
				return null;
			}
		};
	}
}
