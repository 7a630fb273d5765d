/*
 * An EditText that keeps a value apart from its shown text, converts between the two through an
 * optional two-way formatter, and reports each value change to property-change listeners under the
 * ValueInput VALUE key. Typed text reaches the value through onTextChanged, and values set from
 * code go through setValue, which rewrites the text. The settingText flag keeps onTextChanged from
 * treating that rewrite as new input. Validation uses the custom validator if one is set,
 * otherwise only the mandatory flag. The back key and clearFocus can hand focus to an optional
 * focus-thief view.
 */
package net.zenvevik.android.widget.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import net.zenvevik.android.R;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.StringUtils;

public class TextInput extends EditText implements ValueInput<CharSequence>, NotifyPropertyChange {
    /**
     * Shared by every TextInput instance and keyed by asset path, so each font asset is created
     * once and then reused.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);

    private TwoWayValueFormatter<CharSequence> formatter;
    private Delegates.Function1<CharSequence, Boolean> validator;

    private boolean mandatory;
    private CharSequence value;
    private View stealFocus;
    /**
     * True only while setValueInternal writes the text itself, so onTextChanged skips parsing that
     * write instead of re-entering setValueInternal.
     */
    private boolean settingText;

    public TextInput(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.TextInputStyle);
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //MReady Inputs attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MReadyInputs);
        mandatory = typedArray.getBoolean(R.styleable.MReadyInputs_mandatory, false);
        String builtinFormatterName = typedArray.getString(R.styleable.MReadyInputs_builtinFormatter);
        // The formatter is in place before any text is shown or typed.
        setFormatter(BuiltinFormatters.getFormatter(builtinFormatterName));
        typedArray.recycle();

        //TextInput attributes
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextInput);
        String typefaceName = typedArray.getString(R.styleable.TextInput_typefaceName);
        // Fonts are not loaded in the layout editor preview.
        if (!StringUtils.isNullOrEmpty(typefaceName) && !isInEditMode()) {
            if (!isInEditMode()) {
                Typeface tf = getTypeface(context, typefaceName);

                if (tf != null)
                    setTypeface(tf);
                else
                    Logger.e("Failed to load font with name", typefaceName);
            }
        }
        typedArray.recycle();
    }

    /**
     * Returns the cached typeface for the name, or creates it from the app's assets and caches it
     * on first use.
     */
    private static Typeface getTypeface(Context context, String typefaceName) {
        Typeface tf;

        if (typefaceCache.containsKey(typefaceName)) {
            tf = typefaceCache.get(typefaceName);
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
            typefaceCache.put(typefaceName, tf);
        }

        return tf;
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
    public CharSequence getValue() {
        return value;
    }

    @Override
    public void setValue(CharSequence value) {
        setValueInternal(value, true);
    }

    /**
     * setText is false when the field already shows the value, as for typed text, so only the
     * value is stored and listeners are told.
     */
    private void setValueInternal(CharSequence value, boolean setText) {
        CharSequence oldValue = this.value;
        this.value = value;
        if (setText) {
            settingText = true;
            if (formatter != null)
                super.setText(formatter.toString(this.value));
            else
                super.setText(this.value);

            settingText = false;
        }

        // Field initializers run after the EditText constructor, which can already route text
        // through onTextChanged to this method; the helper is still null then.
        if (propertyChangedHelper != null)
            propertyChangedHelper.firePropertyChanged("net.zenvevik.android.widget.inputs.ValueInput.VALUE", oldValue,
                    this.value);
    }

    /**
     * A validator overrides the mandatory flag entirely. Without one, a mandatory input with a
     * null or empty value is invalid, and a non-mandatory one is always valid.
     */
    @Override
    public boolean isValid() {
        boolean valid = true;

        if (validator != null)
            valid = validator.run(value);
        else if (mandatory) {
            if (StringUtils.isNullOrEmpty(value))
                valid = false;
        }
        return valid;
    }

    @Override
    public void setFormatter(ValueFormatter<CharSequence> formatter) {
        this.formatter = InputHelpers.makeTwoWayFormatter(formatter);
    }

    @Override
    public void setFormatter(TwoWayValueFormatter<CharSequence> formatter) {
        this.formatter = formatter;
    }

    @Override
    public void setValidator(Delegates.Function1<CharSequence, Boolean> validatorMethod) {
        this.validator = validatorMethod;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Focus is dropped before the IME handles back, and the event is still passed on so the
        // keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            clearFocus();

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!settingText) {
            if (formatter != null) {
                CharSequence value = formatter.fromString(text);
                // A parsed value rewrites the text in its formatted form, with the cursor put back
                // at its end. When parsing yields null, the raw text becomes the value and is left
                // as typed.
                if (value != null) {
                    // This nested rewrite sets settingText, so the onTextChanged it triggers is
                    // skipped.
                    setValueInternal(value, true);
                    setSelection(length());
                } else
                    setValueInternal(text, false);
            } else
                setValueInternal(text, false);
        }
    }

    @Override
    public void clearFocus() {
        // After losing focus, it is moved to the focus thief if one is set; without one, this is
        // plain EditText behaviour.
        super.clearFocus();
        if (stealFocus != null)
            stealFocus.requestFocusFromTouch();
    }

    public View getFocusThief() {
        return stealFocus;
    }

    public void setFocusThief(View stealFocus) {
        this.stealFocus = stealFocus;
    }
}
