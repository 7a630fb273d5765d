/*
 * Tests how TravelInsuranceObject counts trip days from its departure and return date strings. A
 * fixed zone is set before each test and restored after it, so other tests keep the process
 * default.
 */
package com.ixnonia.mstd.models;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Trip length, sent to the insurer as "period". */
public class TravelInsuranceObjectTest {
    private TimeZone saved;

    @Before
    public void romanianTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Sets the two date fields directly in year-month-day text and reads back the day count.
     */
    private static int period(String from, String to) {
        TravelInsuranceObject trip = new TravelInsuranceObject();
        trip.departureDate = from;
        trip.returnDate = to;
        return trip.getPeriod();
    }

    @Test
    public void periodIsTheNumberOfDaysBetweenDepartureAndReturn() {
        assertEquals(10, period("2026-06-01", "2026-06-11"));
    }

    @Test
    public void aTripOverTheSpringClockChangeKeepsItsDays() {
        // clocks go forward on 29 March 2026: the trip spans 47 hours
        assertEquals(2, period("2026-03-28", "2026-03-30"));
    }

    @Test
    public void aMissingDateGivesNoPeriod() {
        // An empty departure date must give 0 rather than an error.
        assertEquals(0, period("", "2026-06-11"));
    }
}
