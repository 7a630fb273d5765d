/*
 * Builds a vignette-duration JSON object by string concatenation and parses it with
 * RovinetaUtils.parseVignetteDurationFromJson. It then checks getChassis when the chassis field is
 * absent and when it is not a number.
 */
package net.zenvevik.android.solleno.utils;

import static org.junit.Assert.assertEquals;

import net.zenvevik.android.solleno.model.VignetteDuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Vignette durations as the vignette screens read them from getVignettePrices: the chassis flag. */
@RunWith(RobolectricTestRunner.class)
public class VignetteDurationsTest {

    /**
     * Every field except sms is written as a quoted string, and sms is written as a bare number.
     * The extra text is appended raw after months_number, so it must begin with a comma.
     */
    private static VignetteDuration row(int id, String name, int days, int months, int sms, String extra) throws Exception {
        return RovinetaUtils.parseVignetteDurationFromJson(new JSONObject("{\"id\":\"" + id + "\",\"availability\":\"" + id
                + "\",\"availability_name\":\"" + name + "\",\"category\":\"1\",\"sms\":" + sms
                + ",\"days_number\":\"" + days + "\",\"months_number\":\"" + months + "\"" + extra + "}"));
    }

    @Test
    public void aMissingOrInvalidChassisFlagMeansNoChassisNumber() throws Exception {
        // Both a missing chassis field and the non-numeric "da" give 0, without throwing.
        assertEquals(0, row(1, "1 zi", 1, 0, 0, "").getChassis());
        assertEquals(0, row(1, "1 zi", 1, 0, 0, ",\"chassis\":\"da\"").getChassis());
    }
}
