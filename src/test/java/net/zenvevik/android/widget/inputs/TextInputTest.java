package net.zenvevik.android.widget.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;

import net.zenvevik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TextInput as a layout declares it: the telephone formatter and the mandatory rule.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    /**
     * attrs holds name/value pairs. Any name other than "mandatory" maps to builtinFormatter, and
     * an odd count would throw ArrayIndexOutOfBoundsException.
     */
    private TextInput input(String... attrs) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attrs.length; i += 2) {
            builder.addAttribute(attrs[i].equals("mandatory") ? R.attr.mandatory : R.attr.builtinFormatter, attrs[i + 1]);
        }
        AttributeSet set = builder.build();
        return new TextInput(RuntimeEnvironment.getApplication(), set);
    }

    @Test
    public void typedPhoneNumberIsGroupedAndKeepsEveryDigit() {
        TextInput phone = input("builtinFormatter", "telephone");

        // The dashes are dropped: the value becomes 0721234567.
        phone.setText("0721-234-567");

        assertEquals("0721234567", phone.getValue().toString());
        // The shown text differs from the value only by the grouping spaces.
        assertEquals("0721234567", phone.getText().toString().replace(" ", ""));
        assertTrue(phone.getText().toString().contains(" "));
    }

    @Test
    public void phoneTypedKeyByKeyKeepsItsOrder() {
        TextInput phone = input("builtinFormatter", "telephone");
        // Focus gives the field a selection, which is where each character is inserted.
        phone.requestFocus();

        // Each digit is inserted at the current selection end. If formatting moved the cursor
        // wrongly, the digits would come out out of order in the value.
        for (char c : "0721234567".toCharArray())
            phone.getText().insert(phone.getSelectionEnd(), String.valueOf(c));

        assertEquals("0721234567", phone.getValue().toString());
    }

    @Test
    public void mandatoryInputIsInvalidUntilFilled() {
        TextInput name = input("mandatory", "true");

        assertFalse(name.isValid());
        name.setText("Ion Popescu");
        assertTrue(name.isValid());
    }
}
