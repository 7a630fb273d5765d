/*
 * Implements an EditText that works as a drop-down picker: tapping it opens an AlertDialog holding
 * an OptionsList of choices, and choosing a row sets the value. Items passed to setContent go into
 * values, and setDisplayedData turns them into displayedList, optionally sorted and led by a null
 * "empty" row, which the OptionsList is bound to. Each row is a RowViewWrapper that labels its
 * item through getName and sends SELECT_COMMAND when its text view is tapped. That command comes
 * back through commandDispatched, which closes the dialog, stores the item, shows its name and
 * fires a value property change to listeners.
 */
package com.ixnonia.mstd.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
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
import net.zenvevik.android.widget.inputs.TwoWayValueFormatter;
import net.zenvevik.android.widget.inputs.ValueFormatter;
import net.zenvevik.android.widget.inputs.ValueInput;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.lists.ObservableList;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class OptionInput<TObject> extends EditText implements ValueInput<TObject>, NotifyPropertyChange, CommandListener
{
	/**
	 * Command name that row triggers send and commandDispatched matches; changing one side alone
	 * stops row taps from selecting anything.
	 */
	private static final String SELECT_COMMAND = "net.zenvevik.android.widget.inputs.OptionInput2.select";
	
    private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	/**
	 * Items exactly as given to setContent; never sorted and never holding the empty row.
	 */
	List<TObject> values;
	/**
	 * What the dialog list shows: a sorted copy of values, led by a null row when the input is not
	 * mandatory.
	 */
	private ObservableList<TObject> displayedList = new ObservableList<TObject>();
	private Comparator<TObject> comparator;
	
	/**
	 * When false, a null row is offered so the user can clear the value; when true and no
	 * validator is set, isValid rejects null.
	 */
	boolean mandatory;
	/**
	 * Label used for a null item, both for the empty row and in getName.
	 */
	String emptyString;
	private AlertDialog dialog;
	private OptionsList optionsList;
	private int listItemLayoutId;
	private int listItemTextViewId;
	private TwoWayValueFormatter<TObject> formatter;
	private TObject selectedValue;
	private Delegates.Function1<TObject, Boolean> validator;
	
	/**
	 * This constructor reads no attributes, so mandatory stays false and emptyString stays null.
	 */
	public OptionInput(Context context) {
		super(context);
		this.listItemLayoutId = android.R.layout.simple_list_item_1;
		this.listItemTextViewId = android.R.id.text1;
		super.setClickable(true);
		// In the layout editor no list or dialog is built, so methods that use optionsList or
		// dialog need a running app.
		if (!isInEditMode()) {
			this.values = new ArrayList<TObject>();
			this.optionsList = new OptionsList(context);
			this.optionsList.addListener(this);
			this.optionsList.attachData(displayedList);
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setView(optionsList);
			this.dialog = b.create();
		}
	}
	
	public OptionInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.values = new ArrayList<TObject>();

        // Index 0 of MReadyInputs is the mandatory flag, defaulting to true when the attribute is
        // absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MReadyInputs, 0, 0);
        this.mandatory = a.getBoolean(0, true);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.OptionInput, 0, 0);
        this.emptyString = a.getString(0);
        this.listItemLayoutId = a.getResourceId(1, android.R.layout.simple_list_item_1);
        // A custom row layout must also give the text view id at index 2; otherwise id 0 is used.
        // The stock layout always uses text1.
        if (this.listItemLayoutId != android.R.layout.simple_list_item_1) {
            this.listItemTextViewId = a.getResourceId(2, 0);
        } else {
            this.listItemTextViewId = android.R.id.text1;
        }
        a.recycle();

        super.setClickable(true);
        if (!isInEditMode()) {
            this.values = new ArrayList<TObject>();
            this.optionsList = new OptionsList(context);
            this.optionsList.addListener(this);
            this.optionsList.attachData(displayedList);
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setView(optionsList);
            this.dialog = b.create();
        }
    }
	
	public OptionInput(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.values = new ArrayList<TObject>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MReadyInputs, 0, 0);
        this.mandatory = a.getBoolean(0, true);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.OptionInput, 0, 0);
        this.emptyString = a.getString(0);
        this.listItemLayoutId = a.getResourceId(1, android.R.layout.simple_list_item_1);
        if (this.listItemLayoutId != android.R.layout.simple_list_item_1) {
            this.listItemTextViewId = a.getResourceId(2, 0);
        } else {
            this.listItemTextViewId = android.R.id.text1;
        }
        a.recycle();

        super.setClickable(true);
        if (!isInEditMode()) {
            this.values = new ArrayList<TObject>();
            this.optionsList = new OptionsList(context);
            this.optionsList.addListener(this);
            this.optionsList.attachData(displayedList);
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setView(optionsList);
            this.dialog = b.create();
        }
    }
	
	@Override
	public final boolean performClick() {
		boolean res = super.performClick();
		if (selectedValue != null) {
			optionsList.setSelection(displayedList.indexOf(selectedValue));
		}
		if (optionsList != null) {
			optionsList.setBackgroundColor(Color.WHITE);
		}
		dialog.show();
		return res;
	}
	
	@Override
	public final void setClickable(boolean clickable) {
		// always clickable, set in the constructors
	}
	
    /**
     * Replaces the choices and rebuilds the shown list; the current selectedValue is kept even if
     * it is no longer among them.
     */
    public void setContent(TObject[] values) {
		if (!isInEditMode()) {
        	this.values.clear();
        	for (TObject t : values)
        	{
        		this.values.add(t);
        	}
    		setDisplayedData();
		}
    }
    
    private void onItemClicked(TObject item) {
    	// The dialog is dismissed before setValue so listeners react with the picker already
    	// closed.
    	dialog.dismiss();
    	setValue(item);
    }
    
    public String getEmptyString() {
    	return emptyString;
    }
    
    public void setEmptyString(String emptyString) {
    	this.emptyString = emptyString;
    	// Refreshes the rows so the empty row shows the new label.
    	optionsList.refresh();
    }
    
    public void setComparator(Comparator<TObject> comparator) {
    	this.comparator = comparator;
    	setDisplayedData();
    }
    
    /**
     * Works out a row label: null gives emptyString, then the formatter if set, else
     * String.valueOf; an Integer 5 with no formatter shows "5".
     */
    private CharSequence getName(TObject item) {
    	if (item == null) {
    		return emptyString;
    	}
    	if (formatter != null) {
    		return formatter.toString(item);
    	}
     	return String.valueOf(item);
    }
    
    private void setDisplayedData() {
    	// Sorts a copy so values keeps its original order.
    	List<TObject> result = new ArrayList<TObject>(this.values);
		if (comparator != null) {
			Collections.sort(result, comparator);
		}
		// The null row is inserted after sorting, so the comparator never sees null and the row
		// stays first. With values [c, a], a natural-order comparator and mandatory false, the
		// result is [null, a, c].
		if (!mandatory)
		{
			result.add(0, null);
		}
		displayedList.clone(result);
    }
    
    /* ************************* 
     * ValueInput implementation 
     ***************************/
    
	@Override
	public TObject getValue() {
		return selectedValue;
	}

	@Override
	public void setValue(TObject value) {
		// The old value is kept so the property change can report both old and new.
		TObject oldValue = selectedValue;
		selectedValue = value;
		if (value == null) {
			// Clear the text so that the hint will be displayed
			this.setText(null);
		} else {
			this.setText(getName(selectedValue));
		}
		propertyChangedHelper.firePropertyChanged("net.zenvevik.android.widget.inputs.ValueInput.VALUE", oldValue, selectedValue);
	}
	
	@Override
	public boolean isValid() {
		// A validator replaces the built-in check entirely, so mandatory is ignored once one is
		// set.
		if (validator != null) {
			return validator.run(selectedValue);
		}
		if (mandatory && selectedValue == null)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void setFormatter(ValueFormatter<TObject> formatter) {
		// Wraps a one-way formatter so getName can still call toString on it.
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

	/* ************************** 
     * NotifyPropertyChange implementation 
     *************************** */
    
    @Override
	public void addListener(PropertyChangeListener listener) {
    	this.propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		this.propertyChangedHelper.removeListener(listener);
	}
	
	/* ************************** 
     * CommandListener implementation 
     *************************** */
	
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName(SELECT_COMMAND)) {
			// Treats the command payload as the chosen item; the empty row gives null, which
			// clears the value.
			onItemClicked((TObject)command.getPayload());
		}
	}
	
    /**
     * Binds one item to a row view made from listItemLayoutId and turns taps on its text view into
     * SELECT_COMMAND.
     */
    private class RowViewWrapper extends ItemViewWrapper<TObject> {

    	private TextView textView;

		@Override
		protected void wrapToView() {
			// Relies on the row layout holding a TextView with listItemTextViewId.
			this.textView = (TextView) view.findViewById(listItemTextViewId);
		}

		@Override
		protected void attachDataImpl(String typeId) {
			this.textView.setText(getName(object));
		}

		@Override
		protected List<ViewWrapper.CommandTrigger> getCommandTriggers() {
			return Arrays.asList(
					new ViewWrapper.CommandTrigger(listItemTextViewId, SELECT_COMMAND));
		}

		@Override
		public int getLayoutId() {
			return listItemLayoutId;
		}
		
    }
    
    /**
     * List view used inside the dialog; it uses the platform listViewStyle and builds one
     * RowViewWrapper per row.
     */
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
