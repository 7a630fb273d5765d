package com.ixnonia.mstd.widgets;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay-fine date fields: the check screen parses their text as dd.MM.yyyy. */
@RunWith(RobolectricTestRunner.class)
public class DateInputTest {
    private java.util.TimeZone deviceZone;

    @org.junit.Before
    public void keepZone() {
        deviceZone = java.util.TimeZone.getDefault();
    }

    /** The field sets the process's zone to Bucharest; later tests get the device's zone back. */
    @org.junit.After
    public void restoreZone() {
        java.util.TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aPickedDateIsWrittenInTheFieldsFormatAndClearingEmptiesIt() {
        DateInput viewDate = new DateInput(RuntimeEnvironment.getApplication());
        viewDate.setDateFormat("dd.MM.yyyy");
        Calendar picked = Calendar.getInstance();
        picked.set(2026, Calendar.MARCH, 7);

        viewDate.setValue(picked);
        assertEquals("07.03.2026", viewDate.getText().toString());

        viewDate.setValue(null);
        assertEquals("", viewDate.getText().toString());
    }
}
