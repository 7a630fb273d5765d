/*
 * Checks the city suggestions of AutoCompleteAdapter by filtering a fixed list of four cities and
 * reading back what the adapter offers. Each query builds a fresh adapter over a copy of the list
 * and runs the filter. It then drains the main looper, so the filter's published results reach the
 * adapter before its items are read.
 */
package com.ixnonia.mstd.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The city suggestions of the pay-fine form. */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteAdapterTest {
    /**
     * The order matters, because the no-match test expects exactly this order back.
     */
    private final List<String> cities = Arrays.asList("Apahida (Cluj)", "Alba Iulia", "Cluj-Napoca", "Floresti");

    private List<String> suggestions(String typed) {
        Context context = RuntimeEnvironment.getApplication();
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(context, R.layout.pay_fine_drowdown_list, new ArrayList<>(cities));
        adapter.getFilter().filter(typed);
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i));
        return shown;
    }

    @Test
    public void citiesContainingTheTextAreOfferedThoseStartingWithItFirst() {
        assertEquals(Arrays.asList("Cluj-Napoca", "Apahida (Cluj)"), suggestions("cluj"));
    }

    @Test
    public void withNoMatchTheWholeListIsOffered() {
        assertEquals(cities, suggestions("xyz"));
    }
}
