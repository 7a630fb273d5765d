/*
 * Provides a date field that shows a Calendar as text and opens a date picker when clicked. A
 * click either shows the picker via InputHelpers or, when clearing is allowed and a date is set,
 * first asks whether to clear the date or pick a new one. The picker's callback calls setValue,
 * which formats the text and notifies property listeners. Bounds, a hint date, a formatter and a
 * validator are configured by setters before the click.
 */
package com.ixnonia.mstd.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.widget.inputs.TwoWayValueFormatter;
import net.zenvevik.android.widget.inputs.ValueFormatter;
import net.zenvevik.android.widget.inputs.ValueInput;

public class DateInput extends EditText implements ValueInput<Calendar>, NotifyPropertyChange {
    private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);

	/**
	 * Each constructor changes the process-wide default time zone, which affects every
	 * Calendar.getInstance and date formatter created afterwards, not only this widget's.
	 */
	public DateInput(Context context) {
		super(context);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
	}

	public DateInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
	}

	public DateInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
	}

	/**
	 * The format string for the date
	 */
	private String dateFormat;
	
	public String getDateFormat()
	{
		return dateFormat;
	}
	
	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}
	
	/**
	 * Set through canReset; when true and a date is present, a click offers to clear the date.
	 */
	private boolean canClear = false; 
	private Calendar minDate = null;
	private Calendar maxDate = null;
	private Calendar hintDate = null;
	
	/**
	 * TRUE if popup is in display
	 */
	private boolean isShowingPopup = false;

	/**
	 * When false, performClick returns true without calling super, so neither click listeners nor
	 * dialogs run.
	 */
	public boolean canShowPopup = true;
	
	/**
	 * Returns super.performClick's result, so attached click listeners still fire before any
	 * dialog is shown.
	 */
	@Override
	public boolean performClick(){	
		
		if(!canShowPopup)
			return true;
		
		boolean result = super.performClick();
		// The positive button clears the value through setValue(null); the negative button opens
		// the picker with the same bounds and hint.
		if (canClear && date != null)
		{
			final DateInput input = this;
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("Data");
			alertDialog.setMessage("Doriti sa stergeti data sau sa setati o data noua");
			
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Stergere", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					input.setValue(null);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Setare data noua", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					InputHelpers.showDatePickerDialog(input, minDate, maxDate, hintDate);
				}
			});
			
			alertDialog.show();
		} else if (!isShowingPopup) {
			isShowingPopup = true;
			InputHelpers.showDatePickerDialog(this, minDate, maxDate, hintDate);
			
			new CountDownTimer(1000, 100) {
				
			    public void onTick(long millisUntilFinished) {
			    }

			    public void onFinish() {
			    	isShowingPopup = false;
			    }
			 }.start();
			
		}
		
		return result;
	}
	public void setMinDate(Calendar cal)
	{
		minDate = cal;
	}
	public void setMaxDate(Calendar cal)
	{
		maxDate = cal;
	}
	public void setHintDate(Calendar cal)
	{
		hintDate = cal;
	}
	public void canReset(boolean action)
	{
		canClear = action;
	}
	
	
	
	/**
	 * Does nothing, so callers cannot turn off clicking and the picker always stays reachable.
	 */
	@Override
	public final void setClickable(boolean clicable)
	{
		//	Make clickable always true
	}

	
	/* (non-Javadoc)
	 * @see net.zenvevik.android.components.NotifyPropertyChange#addListener(net.zenvevik.android.components.PropertyChangeListener)
	 */
	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);

	}
	
	/* (non-Javadoc)
	 * @see net.zenvevik.android.components.NotifyPropertyChange#removeListener(net.zenvevik.android.components.PropertyChangeListener)
	 */
	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);

	}
	
	/**
	 * Returns the selected Calendar
	 */
	public Calendar getValue()
	{
		return date;
	}
	
	private Calendar date;
	
	/**
	 * The text is chosen in this order: the formatter if set, else dateFormat, else day-month-year
	 * with an English month abbreviation. Null clears the text. Listeners get the old and new
	 * values on every call, including when both are null.
	 */
	public void setValue(Calendar value) {
		Calendar oldDate = date;
		
		date = value;
		if (date != null) {
			
			if (formatter != null)
			{
				super.setText(formatter.toString(date));
			}
			else
			{
				if (dateFormat == null)
				{
				    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				    super.setText(format.format(DateUtils.toDate(date)));				
				}
				else
				{
					super.setText(DateUtils.calendarToString(date, dateFormat));
				}
			}
		}
		else
			super.setText("");
		
		propertyChangedHelper.firePropertyChanged("net.zenvevik.android.widget.inputs.ValueInput.VALUE", oldDate, date);
	}
	
	private Delegates.Function1<Calendar, Boolean> validator;
	
	public boolean isValid()
	{
		// With no validator set, any non-null date counts as valid.
		return validator != null ? validator.run(date) : date != null;
	}
	
	private TwoWayValueFormatter<Calendar> formatter;
	
	@Override
	public void setFormatter(ValueFormatter<Calendar> formatter)
	{
		// The wrapped formatter's fromString returns null, so this form only supports showing a
		// value.
		this.formatter = InputHelpers.makeTwoWayFormatter(formatter);
	}
	
	@Override
	public void setFormatter(TwoWayValueFormatter<Calendar> formatter)
	{
		this.formatter = formatter;
	}
	
	@Override
	public void setValidator(Delegates.Function1<Calendar, Boolean> validator) {
		this.validator = validator;
	}

	

	
}
