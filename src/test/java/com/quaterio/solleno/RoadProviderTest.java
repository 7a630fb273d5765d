package com.quaterio.solleno;

import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

/** The route the map tracker asks for: on a phone set to Romanian the address still writes decimal points. */
public class RoadProviderTest {

    @Test
    public void addressAsksWithDecimalPointsOnARomanianPhone() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ro", "RO"));
        try {
            String url = RoadProvider.getUrl(44.4268, 26.1025, 45.75, 21.2257);
            assertTrue(url, url.contains("saddr=44.426800,26.102500&daddr=45.750000,21.225700"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
