package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaterio.solleno.R;

/**
 * RelativeLayout which contains a custom made EditText extension to resemble the spinner widget
 */
public class EditTextSpinner extends RelativeLayout {

	/**
	 * Basically an EditText
	 */
	public MaterialEditText editText;

	/**
	 * ImageView that displays an arrow to the right of the widget
	 */
	public ImageView arrow;

	/**
	 * Context of where the widget is placed
	 */
	Context context;

	/**
	 * TRUE if an error is set, so it can be cleared when the text changes
	 */
	boolean isErrorSet = false;

	/**
	 * This is set to true if the EditText is non-editable
	 */
	boolean isSpinner = false;

	/**
	 * EditText widget which deals with the inner EditText inside the MaterialEditText parent widget
	 */
	public EditText editTextInput;

	/**
	 * X button that clears the editText text from within the edit text
	 */
	public ImageButton clearBtn;

	/**
	 * Overlay RelativeLayout, used only for the spinner mode
	 */
	public RelativeLayout overlay;

	public EditTextSpinner(Context context) {
		super(context);

		init(context, null, 0);
	}

	public EditTextSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}

	public EditTextSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/**
	 * Inflates edit_text_spinner into this layout. The ids looked up below must exist there with
	 * these view types. editTextInput is searched inside editText, not in the whole layout.
	 */
	void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.edit_text_spinner, this);

		editText = (MaterialEditText) findViewById(R.id.editText);
		arrow = (ImageView) findViewById(R.id.arrow);
		editTextInput = (EditText) editText.findViewById(R.id.editTextInput);
		clearBtn = (ImageButton) findViewById(R.id.clearBtn);
		overlay = (RelativeLayout) findViewById(R.id.overlay);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text change clears a previously set error, so setError must be called after
				// setText, not before.
				if (isErrorSet) clearError();

				// In spinner mode the clear button's visibility is never changed here.
				if (!isSpinner) clearBtn.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The divider is thicker while focused. On blur it shows the error size if an
					// error is set, else the normal separator height.
					editText.setDividerHeight((int) getResources().getDimension(R.dimen.edittext_focused_divider_size));

				} else {
					editText.setDividerHeight((int) getResources().getDimension(isErrorSet ? R.dimen.edittext_error_divider_size : R.dimen.road_assistance_vehicleinfo_list_item_separator_height));

				}
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers the watcher above, which hides this button and
				// clears any error.
				editTextInput.setText("");
			}
		});
	}

	/**
	 * Set a click listener on the input
	 *
	 * @param listener
	 */
	public void setOnInputClickListner(View.OnClickListener listener) {
		editText.setOnClickListener(listener);
	}

	/**
	 * Get the value of the widget
	 *
	 * @return
	 */
	public CharSequence getText() {
		return editText.getText();
	}

	/**
	 * Set the value of the widget
	 *
	 * @param text
	 */
	public void setText(CharSequence text) {
		editText.setText(text);
	}

	/**
	 * Mark the field as having an error
	 */
	public void setError() {
		// Marks the error state with an empty message.
		setError("");
	}

	/**
	 * Mark the field as having an error
	 */
	public void setError(String text) {
		isErrorSet = true;
		editText.setError(text);
		// While the input has focus the focused divider is kept; the error divider is applied when
		// focus leaves.
		editText.setDividerHeight((int) getResources().getDimension(editTextInput.hasFocus() ? R.dimen.edittext_focused_divider_size : R.dimen.edittext_error_divider_size));
	}

	/**
	 * Clear the field from an error
	 */
	public void clearError() {
		isErrorSet = false;
		editText.clearError();
		editText.setDividerHeight((int) getResources().getDimension(editTextInput.hasFocus() ? R.dimen.edittext_focused_divider_size : R.dimen.road_assistance_vehicleinfo_list_item_separator_height));
	}

	/**
	 * Set the inner text to be used for the grayed-out hint
	 *
	 * @param text
	 */
	public void setHint(CharSequence text) {
		editText.setHint(text);
	}

	/**
	 * Set the helper text of the EditText
	 *
	 * @param text
	 */
	public void setHelper(CharSequence text) {
		editText.setHelper(text);
	}

	/**
	 * Get hint
	 *
	 * @return
	 */
	public CharSequence getHint() {
		return editText.getHint();
	}

	/**
	 * Set the widget as a spinner
	 */
	public void setSpinner() {
		// There is no way back: nothing resets isSpinner or restores focusability. Taps on the
		// overlay are forwarded to this layout's own performClick, so its OnClickListener receives
		// them.
		isSpinner = true;
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editTextInput.setFocusable(false);
		editTextInput.setFocusableInTouchMode(false);
		editTextInput.setCursorVisible(false);

		arrow.setVisibility(View.VISIBLE);

		setFocusableInTouchMode(false);
		setFocusable(false);

		overlay.setVisibility(VISIBLE);

		overlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performClick();
			}
		});

	}

	public void setInputType(int type) {
		editTextInput.setInputType(type);
	}

	/**
	 * Appends a LengthFilter after the existing filters instead of replacing them. Calling it
	 * twice leaves both limits active, so the smaller one applies.
	 */
	public void setMaxLength(int maxLength) {
		// Save the existing filters
		InputFilter[] oldFilterList = editTextInput.getFilters();

		// Create new list with enough space for old filters and new one
		InputFilter[] newFilterList = new InputFilter[editTextInput.getFilters().length + 1];
		// Copy the old filters to the new list
		int cnt = oldFilterList.length;
		for (int i = 0; i < cnt; i++) {
			newFilterList[i] = oldFilterList[i];
		}
		// Set the new length filter manually
		newFilterList[oldFilterList.length] = new InputFilter.LengthFilter(maxLength);
		// And set the complete list of filters to the textfield
		editTextInput.setFilters(newFilterList);
	}

	public void setDigits(String string) {
		editTextInput.setKeyListener(DigitsKeyListener.getInstance(string));
	}
}
