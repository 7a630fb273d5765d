/*
 * Shows a selected value in a clickable text view and, on click, opens a dialog listing the
 * available values for the user to pick from. setContent copies the values. setDisplayedData sorts
 * them with the optional comparator and, for an optional input, puts a null entry first, then
 * refills the observable list bound to the dialog's list view. Tapping a row's text view
 * dispatches a select command to commandDispatched, which closes the dialog and calls setValue to
 * update the text and notify property listeners.
 */
package net.zenvevik.android.widget.inputs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.R;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.lists.ObservableList;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class OptionInput<TObject> extends TextView implements ValueInput<TObject>, NotifyPropertyChange, CommandListener { 

	/**
	 * The row trigger and commandDispatched both use this name; they must match for a tap to
	 * select.
	 */
	private static final String SELECT_COMMAND = "net.zenvevik.android.widget.inputs.OptionInput.select";
	
	private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	private TwoWayValueFormatter<TObject> formatter;
	private Delegates.Function1<TObject, Boolean> validator;
	private TObject selectedValue;
	private ObservableList<TObject> displayedList = new ObservableList<TObject>();
	private Comparator<TObject> comparator;
	
	List<TObject> values;
	boolean mandatory;
	String emptyString;
	private int listItemLayoutId;
	private int listItemTextViewId;
	private OptionInput<TObject>.OptionsList optionsList;
	
	private AlertDialog dialog;
	
	public OptionInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		super.setClickable(true);
		
		// In the layout editor only the base view is set up; values, the list and the dialog stay
		// null there.
		if(!isInEditMode()) {
			values = new ArrayList<TObject>();
	
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MReadyInputs);
			// This defaults to true, unlike in DateInput, so without the attribute no empty entry
			// is offered.
			mandatory = typedArray.getBoolean(R.styleable.MReadyInputs_mandatory, true);
			typedArray.recycle();
					
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionInput);
			emptyString = typedArray.getString(R.styleable.OptionInput_emptyString);
			// With the platform's simple list layout the row text view is android.R.id.text1. A
			// custom layout needs listItemTextView, read as an id that defaults to 0.
			listItemLayoutId = typedArray.getResourceId(R.styleable.OptionInput_listItemLayoutCMN, android.R.layout.simple_list_item_1);
			if(listItemLayoutId != android.R.layout.simple_list_item_1) {
				listItemTextViewId = typedArray.getResourceId(R.styleable.OptionInput_listItemTextView, 0);
			} else {
				listItemTextViewId = android.R.id.text1;
			}
			
			typedArray.recycle();
			
			optionsList = new OptionsList(context);
			// The input receives the list's row commands, and the list is bound to displayedList,
			// which setDisplayedData refills.
			optionsList.addListener(this);
			optionsList.attachData(displayedList);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
			alertDialogBuilder.setView(optionsList);
			
			dialog = alertDialogBuilder.create();
			
			optionsList.setBackgroundColor(Color.WHITE);
		}
	}

	public OptionInput(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.OptionInputStyle);
	}

	@Override
	public final boolean performClick() {
		
		boolean result = super.performClick();
		
		// Before the dialog shows, the list moves to the current value's position, found by equals
		// in displayedList.
		if(selectedValue != null) {
			optionsList.setSelection(displayedList.indexOf(selectedValue));
		}
		
		dialog.show();
		
		return result;
	}
	
	@Override
	public final void setClickable(boolean clickable) {}
	
	public void setContent(TObject[] values) {
		
		if(!isInEditMode()) {
			this.values.clear();
			// The values are copied, so later changes to the caller's array do not affect the
			// options.
			for(TObject value : values) {
				this.values.add(value);
			}
			
			setDisplayedData();
		}
	}
	
	private void onItemClicked(TObject item) {
		// The dialog is dismissed first; setValue then updates the text and notifies listeners.
		dialog.dismiss();
		
		setValue(item);
	}
	
	public String getEmptyString() {
		return emptyString;
	}
	
	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
		// Rows show emptyString for the null entry, so the list is refreshed to pick up the new
		// text.
		optionsList.refresh();
	}
	
	public void setComparator(Comparator<TObject> comparator) {
		this.comparator = comparator;
		
		setDisplayedData();
	}
	
	private CharSequence getName(TObject object) {
		// Null shows emptyString; otherwise the formatter's text is used, or String.valueOf when
		// there is no formatter.
		return object == null ? emptyString : formatter != null ? formatter.toString(object) : String.valueOf(object);
	}
	
	private void setDisplayedData() {
		List<TObject> result = new ArrayList<TObject>(values);
		
		if(comparator != null) {
			Collections.sort(result, comparator);
		}
		
		// The null entry is added after sorting, so it always stays at index 0; picking it clears
		// the value.
		if(!mandatory) {
			result.add(0, null);
		}
		
		displayedList.clone(result);
	}

	@Override
	public TObject getValue() {
		return selectedValue;
	}

	@Override
	public void setValue(TObject value) {
		TObject oldSelectedValue = selectedValue;
		this.selectedValue = value;
		
		if(value == null) {
			// A null value clears the text rather than showing emptyString, which appears only in
			// the list.
			setText(null);
		} else {
			setText(getName(selectedValue));
		}
		
		propertyChangedHelper.firePropertyChanged("net.zenvevik.android.widget.inputs.ValueInput.VALUE", oldSelectedValue, selectedValue);
	}

	@Override
	public boolean isValid() {
		boolean result = true;
		// A validator replaces the mandatory check, so with one set, an empty selection is valid
		// whenever the validator accepts null.
		if(validator != null){
			result = validator.run(selectedValue);
		}else if (mandatory && selectedValue == null) {
			result =  false;
		}
		
		return result;
	}

	@Override
	public void setFormatter(ValueFormatter<TObject> formatter) {
		this.formatter = InputHelpers.makeTwoWayFormatter(formatter);
		optionsList.refresh();
	}

	@Override
	public void setFormatter(TwoWayValueFormatter<TObject> formatter) {
		this.formatter = formatter;
		optionsList.refresh();
	}

	@Override
	public void setValidator(Delegates.Function1<TObject, Boolean> validator) {
		this.validator = validator;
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
	public void commandDispatched(Command command) {
		// Only the select command is handled, and its payload is taken as the tapped row's item.
		if(command.checkName(SELECT_COMMAND)) {
			onItemClicked((TObject) command.getPayload());
		}
	}

	private class RowViewWrapper extends ItemViewWrapper<TObject> {
		
		private TextView textView;
		
		@Override
		protected void wrapToView() {
			// The id comes from the constructor: android.R.id.text1 for the default layout,
			// otherwise the listItemTextView attribute.
			textView = (TextView) view.findViewById(listItemTextViewId);
		}
		
		@Override
		protected void attachDataImpl(String tag) {
			textView.setText(getName(object));
		}

		@Override
		protected List<ViewWrapper.CommandTrigger> getCommandTriggers() {
			// The trigger sits on the row's text view, so in a custom layout, taps elsewhere in
			// the row do not select.
			return Arrays.asList(new ViewWrapper.CommandTrigger(listItemTextViewId, SELECT_COMMAND));
		}

		@Override
		public int getLayoutId() {
			return listItemLayoutId;
		}
	}
	
	private class OptionsList extends ListViewBase<TObject> {

		public OptionsList(Context context) {
			super(context, null, android.R.attr.listViewStyle);
		}

		@Override
		public RowViewWrapper createViewWrapper() {
			return new RowViewWrapper();
		}
		
	}
	
}
