/*
 * Text input for a registration number. When asked whether it is valid, it first rewrites its own
 * text into upper case with single spaces between letter and digit runs, then matches the result
 * against a fixed pattern. The same rewrite runs when focus is cleared, so the shown text changes
 * as the user leaves the field. A separate overload lets callers receive every text change as a
 * CharSequence.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.widget.inputs.TextInput;

public class RegistrationNumberInput extends TextInput {


    public RegistrationNumberInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean validateRegistrationNumber(){

        Pattern pattern = Pattern.compile("^(B|AB|AR|AG|BC|BH|BN|BT|BR|BV|BZ|CL|CS|CJ|CT|CV|DB|DJ|GL|GR|GJ|HR|HD|IL|IS|IF|MM|MH|MS|NT|OT|PH|SJ|SM|SB|SV|TR|TM|TL|VS|VL|VN)\\s{0,1}(?:((?:(?<=^B\\s|^B)[1-9]\\d{2})|\\d{2})\\s{0,1}(?!O|I|AIA|AII|AOO|AOZ|BII|BOI|BOO|BOU|BOW|BOY|BSI|CAC|CII|COA|COE|COI|COO|COW|COY|CUI|CUR|DII|DOO|DOS|EII|EOO|FII|FIS|FOO|FOS|FOT|FSI|FUI|FUT|GII|GOI|GOO|GOY|GOZ|HII|HOO|HUI|HUO|JEG|JII|JOO|JOS|KCI|KII|KIL|KIX|KKI|KKO|KOA|KOI|KOO|KOR|KUI|KUR|LBI|LOO|MII|MOE|MOI|MOO|MOR|MUI|NAO|NII|NOO|PII|PIX|PIZ|POC|POK|POO|RII|ROG|ROO|SII|SOI|SOO|TII|TOO|TOV|UDO|UII|UOO|UOU|UUI|UUO|VII|VKO|VOO|WCO|WII|WOO|XII|XOO|YAO|YII|YOC|YOO|YOY|ZII|ZIT|ZOB|ZOI|ZOO|ZOY)([A-Z]{3})|((?:(?=\\d{7,})((?!100)[1-9]\\d{2}|\\d{4,6})(\\d{2})(0[1-9]|1[0-2]))|(?!100)[1-9]\\d{2}|\\d{4,6}))$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
        Matcher matcher = pattern.matcher(getText().toString());
        return matcher.matches();
    }

    private void normalizeSpacesInRegistrationNumber(){
        CharSequence registrationNumber = getText();
        StringBuilder result = new StringBuilder();
        boolean alpha = false;
        boolean digit = false;
        // Trace for "b 123abc": whitespace is dropped and a space is inserted at each letter/digit
        // boundary, giving "B 123 ABC". Any other character, such as '-', clears both flags, so no
        // space is added next to it.
        for(int i=0; i<registrationNumber.length(); i++){
            char ch= Character.toUpperCase(registrationNumber.charAt(i));
            if(!Character.isWhitespace(ch)) {
                if(alpha && Character.isDigit(ch))
                    result.append(' ');
                if(digit && Character.isLetter(ch))
                    result.append(' ');
                result.append(ch);
                alpha = Character.isLetter(ch);
                digit = Character.isDigit(ch);
            }
        }
        // Replaces the field's text even when nothing changed.
        setText(result.toString());
    }


    @Override
    public boolean isValid() {
        // Normalizing first means the pattern always sees the spaced upper-case form.
        normalizeSpacesInRegistrationNumber();
        return validateRegistrationNumber();
    }

    /**
     * Wraps the callback in a TextWatcher and calls it from onTextChanged with the current text;
     * the other two hooks do nothing.
     */
    public void addTextChangedListener(final Delegates.Action1<CharSequence> callback){
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.run(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Runs after the base class has cleared focus, so the tidied text is what remains in the
        // field.
        normalizeSpacesInRegistrationNumber();
    }
}
