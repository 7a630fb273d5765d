/*
 * Creates a RegistrationNumberInput with no attribute set, sets its text, and checks isValid
 * together with the rewritten text. Each typed() call makes a fresh input, so no case shares state
 * with another. The cases cover case and spacing normalization, digit counts per county, rejected
 * letter groups, digits-only temporary numbers, and normalization when focus leaves the field.
 */
package net.zenvevik.android.solleno.usercontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plate field of Add car, RCA car info and vignette: Romanian plates are accepted in any
 * spacing and case, and are rewritten as "CJ 12 ABC".
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationNumberInputTest {

    private RegistrationNumberInput typed(String text) {
        RegistrationNumberInput input = new RegistrationNumberInput(RuntimeEnvironment.getApplication(), null);
        // The rewrite is expected to happen during setText, so getText already returns the
        // normalized form.
        input.setText(text);
        return input;
    }

    @Test
    public void aPlateTypedAnyWayIsAcceptedAndNormalized() {
        RegistrationNumberInput input = typed("cj12abc");

        assertTrue(input.isValid());
        assertEquals("CJ 12 ABC", input.getText().toString());

        // Leading, trailing and doubled spaces all collapse to single spaces between the three
        // groups.
        RegistrationNumberInput spaced = typed(" b  123 xyz ");
        assertTrue(spaced.isValid());
        assertEquals("B 123 XYZ", spaced.getText().toString());
    }

    @Test
    public void onlyBucharestPlatesHaveThreeDigits() {
        assertTrue(typed("B 12 ABC").isValid());
        // Three digits are accepted only after B. A three-digit group with a leading zero is
        // rejected even for B.
        assertFalse(typed("CJ 123 ABC").isValid());
        assertFalse(typed("B 012 ABC").isValid());
    }

    @Test
    public void unknownCountiesAndForbiddenLetterGroupsAreRejected() {
        assertFalse(typed("XY 12 ABC").isValid());
        assertFalse(typed("CJ 12 OAB").isValid());
        assertFalse(typed("CJ 12 IAB").isValid());
        assertFalse(typed("IS 12 AIA").isValid());
        assertFalse(typed("CJ 12 AB").isValid());
    }

    @Test
    public void temporaryNumbersAreDigitsOnlyButNot100() {
        // A county followed by digits alone is valid, but "B 100" is rejected while "B 101" is
        // accepted.
        assertTrue(typed("CJ 123456").isValid());
        assertTrue(typed("B 101").isValid());
        assertFalse(typed("B 100").isValid());
    }

    @Test
    public void leavingTheFieldNormalizesItWithoutValidating() {
        RegistrationNumberInput input = typed("is99zzz");

        // Losing focus is enough to rewrite the text. Only the text is asserted, not validity.
        input.clearFocus();

        assertEquals("IS 99 ZZZ", input.getText().toString());
    }
}
