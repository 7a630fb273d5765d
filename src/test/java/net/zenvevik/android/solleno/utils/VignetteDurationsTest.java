package net.zenvevik.android.solleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.zenvevik.android.solleno.model.VignetteDuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vignette durations as the vignette screens read them from getVignettePrices: which ones may be
 * paid by SMS (and with which SMS category), the chassis flag, and their order in the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class VignetteDurationsTest {

    private static VignetteDuration row(int id, String name, int days, int months, int sms, String extra) throws Exception {
        return RovinetaUtils.parseVignetteDurationFromJson(new JSONObject("{\"id\":\"" + id + "\",\"availability\":\"" + id
                + "\",\"availability_name\":\"" + name + "\",\"category\":\"1\",\"sms\":" + sms
                + ",\"days_number\":\"" + days + "\",\"months_number\":\"" + months + "\"" + extra + "}"));
    }

    @Test
    public void smsPaymentFollowsTheSmsFlagAndKeepsItsCategory() throws Exception {
        VignetteDuration week = row(2, "7 zile", 7, 0, 1, ",\"sms_category\":\"A7\",\"chassis\":\"0\"");
        VignetteDuration year = row(6, "12 luni", 0, 12, 0, ",\"chassis\":\"1\"");

        assertTrue(week.allowsSMSPayment());
        assertEquals("A7", week.getSmsPaymentCategory());
        assertFalse(year.allowsSMSPayment());
        assertNull(year.getSmsPaymentCategory());
        assertEquals(1, year.getChassis());
    }

    @Test
    public void aMissingOrInvalidChassisFlagMeansNoChassisNumber() throws Exception {
        assertEquals(0, row(1, "1 zi", 1, 0, 0, "").getChassis());
        assertEquals(0, row(1, "1 zi", 1, 0, 0, ",\"chassis\":\"da\"").getChassis());
    }

    @Test
    public void durationsAreOrderedByMonthsThenDays() throws Exception {
        List<VignetteDuration> list = new ArrayList<VignetteDuration>();
        list.add(row(6, "12 luni", 0, 12, 0, ""));
        list.add(row(3, "30 zile", 30, 0, 1, ",\"sms_category\":\"A30\""));
        list.add(row(5, "90 zile", 0, 3, 0, ""));
        list.add(row(1, "1 zi", 1, 0, 0, ""));

        Collections.sort(list);

        assertEquals("1 zi", list.get(0).getDurationTitle());
        assertEquals("30 zile", list.get(1).getDurationTitle());
        assertEquals("90 zile", list.get(2).getDurationTitle());
        assertEquals("12 luni", list.get(3).getDurationTitle());
    }
}
