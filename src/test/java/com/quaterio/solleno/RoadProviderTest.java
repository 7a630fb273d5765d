package com.quaterio.solleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The route the map tracker draws: the directions address and the road read from its KML reply. */
public class RoadProviderTest {

    @Test
    public void routeReplyGivesStopsAndTheLineInLongitudeLatitudeOrder() {
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document>"
                + "<Placemark><name>Plecare</name><description>Str. A</description><Point><coordinates>26.10,44.43,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Sosire</name><description>Str. B</description><Point><coordinates>26.20,44.50,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Traseu</name><description>12 km, 20 minute</description><LineString><coordinates>"
                + "26.10,44.43,0 26.15,44.46,0 26.20,44.50,0</coordinates></LineString></Placemark>"
                + "</Document></kml>";
        Road road = RoadProvider.getRoute(new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)));

        assertEquals("Traseu", road.mName);
        assertEquals("12 km, 20 minute", road.mDescription);
        assertEquals(2, road.mPoints.length);
        assertEquals("Sosire", road.mPoints[1].mName);
        assertEquals(44.50, road.mPoints[1].mLatitude, 1e-9);
        assertEquals(3, road.mRoute.length);
        assertEquals(26.15, road.mRoute[1][0], 1e-9);
        assertEquals(44.46, road.mRoute[1][1], 1e-9);
    }

    @Test
    public void noReplyGivesAnEmptyRoadTheMapCanStillShow() {
        Road road = RoadProvider.getRoute(null);
        assertEquals(0, road.mRoute.length);
        assertEquals(0, road.mPoints.length);
        assertEquals("", road.mName);
    }

    @Test
    public void addressAsksFromTheFirstPointToTheSecondWithDecimalPoints() {
        String url = RoadProvider.getUrl(44.4268, 26.1025, 45.75, 21.2257);
        assertTrue(url, url.contains("saddr=44.426800,26.102500"));
        assertTrue(url, url.contains("daddr=45.750000,21.225700"));
    }
}
