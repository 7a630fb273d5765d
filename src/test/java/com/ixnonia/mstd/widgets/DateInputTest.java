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
