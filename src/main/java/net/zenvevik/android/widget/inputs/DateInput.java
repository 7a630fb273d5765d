/*
 * Shows a Calendar value as text in a clickable view and lets the user change it through a date
 * picker limited by optional min and max dates. A click goes from performClick to InputHelpers,
 * whose listener writes the picked day back through setValue. setValue renders the text and
 * notifies property listeners. When reset is enabled and a date is set, a click first offers to
 * clear the value or pick a new one.
 */
package net.zenvevik.android.widget.inputs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.zenvevik.android.R;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Delegates;

public class DateInput extends TextView implements ValueInput<Calendar>, NotifyPropertyChange {

	private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	private TwoWayValueFormatter<Calendar> formatter;
	private Delegates.Function1<Calendar, Boolean> validator;
	private Calendar date;
	private boolean mandatory;
	private boolean canClear = false;
	private String dateFormat;
	private Calendar minDate = null;
	private Calendar maxDate = null;
	
	public DateInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Clicks are the only way to edit, so the view is made clickable here and setClickable is
		// overridden to ignore later calls.
		super.setClickable(true);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MReadyInputs);
		mandatory = typedArray.getBoolean(R.styleable.MReadyInputs_mandatory, false);
		typedArray.recycle();
		
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateInput);
		dateFormat = typedArray.getString(R.styleable.DateInput_dateFormat);
		typedArray.recycle();
	}

	public DateInput(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.DateInputStyle);
	}
	
	public String getDateFormat() {
		return dateFormat;
	}
	
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	/**
	 * A final no-op, so no later call can turn off the click handling set in the constructor.
	 */
	@Override
	public final void setClickable(boolean clickable) {}
	
	@Override
	public boolean performClick() {
		
		boolean result = super.performClick();
		
		final DateInput input = this;
		
		// With reset disabled, or with no date to clear, the click goes straight to the picker.
		// Only a set date with reset enabled gets the clear-or-change dialog first.
		if(canClear == true && date == null) {
			InputHelpers.showDatePickerDialog(this,minDate,maxDate);
		} else if(canClear == true && date != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("Data");
			alertDialog.setMessage("Doriti sa stergeti data sau sa setati o data noua");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Stergere", new DialogInterface.OnClickListener() {
				@Override
                @SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int which) {
					input.setValue(null);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Setare data noua",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InputHelpers.showDatePickerDialog(input,minDate,maxDate);            
				}
			});
			alertDialog.show(); 
	    } else {
			InputHelpers.showDatePickerDialog(this,minDate,maxDate);
		}
		
		return result;
	}
	
	/**
	 * The bounds are read only when the next picker is built, so changing them does not affect a
	 * dialog already shown.
	 */
	public void setMinDate(Calendar cal) {
		minDate = cal;
	}
	
	public void setMaxDate(Calendar cal) {
		maxDate = cal;
	}
	
	public void canReset(boolean canClear) {
		this.canClear = canClear;
	} 
	
	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

	@Override
	public Calendar getValue() {
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void setValue(Calendar value) {
		Calendar oldDate = this.date;
		this.date = value;
		
		// A formatter takes precedence over dateFormat. With neither, the pattern dd-MMM-yyyy in
		// English is used, so day 5 of March shows as 05-Mar followed by the four-digit year.
		if(date != null) {
			if(formatter != null) {
				super.setText(formatter.toString(date));
			} else {
				
				if(dateFormat == null){
					DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
					
					super.setText(simpleDateFormat.format(DateUtils.toDate(date)));
					
				}else{
					super.setText(DateUtils.calendarToString(date, dateFormat));
				}
				
			}
		} else {
			super.setText("");
		}
		
		propertyChangedHelper.firePropertyChanged("net.zenvevik.android.widget.inputs.ValueInput.VALUE", oldDate, date);
	}

	@Override
	public boolean isValid() {
		// A validator replaces the mandatory check entirely, so with one set, a null date is valid
		// whenever the validator accepts it.
		boolean result = true;
		if(validator != null){
			result = validator.run(date);
		}else if (mandatory && date == null) {
			result = false;
		}
		
		return result;
	}

	@Override
	public void setFormatter(ValueFormatter<Calendar> formatter) {
		// The wrapped formatter cannot parse text. Passing null leaves no formatter, so setValue
		// falls back to dateFormat.
		this.formatter = InputHelpers.makeTwoWayFormatter(formatter);
	}

	@Override
	public void setFormatter(TwoWayValueFormatter<Calendar> formatter) {
		this.formatter = formatter;
	}

	@Override
	public void setValidator(Delegates.Function1<Calendar, Boolean> validator) {
		this.validator = validator;
	}

	
}
