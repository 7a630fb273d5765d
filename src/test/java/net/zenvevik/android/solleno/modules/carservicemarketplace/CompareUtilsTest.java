/*
 * Sorts three or four hand-made offers with each CompareUtils comparator and checks the resulting
 * order of their ids. The proximity case also checks that the comparator writes the default point
 * into any offer that has no coordinates.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import com.solleno.serviceObjects.LocatieDetalii;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CompareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Offer sorting on the offers screen (Data, Pret, Valabilitate, Apropiere). */
@RunWith(RobolectricTestRunner.class)
public class CompareUtilsTest {

    /**
     * Each offer gets a new location object of its own, so coordinates filled into one offer never
     * reach another.
     */
    private static Oferta offer(int id, int price, long publishedAt, int days, String lat, String lon) {
        Oferta o = new Oferta();
        o.ID = id;
        o.price = price;
        o.publishedAt = publishedAt;
        o.availableDays = days;
        o.location = new LocatieDetalii();
        o.location.setLatitude(lat);
        o.location.setLongitude(lon);
        return o;
    }

    private static List<Integer> ids(List<Oferta> offers) {
        List<Integer> ids = new ArrayList<>();
        for (Oferta o : offers) ids.add(o.ID);
        return ids;
    }

    /**
     * These are instance fields, so JUnit builds new offers for each test method and no sort sees
     * another test's offers.
     */
    private final Oferta a = offer(1, 900, 3000L, 5, "", "");
    private final Oferta b = offer(2, 300, 1000L, 9, "", "");
    private final Oferta c = offer(3, 600, 2000L, 1, "", "");

    @Test
    public void priceSortsCheapestFirst() {
        List<Oferta> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, new CompareUtils.OfertaPriceComparator());
        // Prices 900, 300 and 600 for ids 1, 2 and 3 sort to 300, 600, 900, which is ids 2, 3, 1.
        assertEquals(Arrays.asList(2, 3, 1), ids(list));
    }

    @Test
    public void dateSortsNewestFirst() {
        List<Oferta> list = new ArrayList<>(Arrays.asList(b, a, c));
        Collections.sort(list, new CompareUtils.OfertaPublishedComparator());
        // Published at 3000, 1000 and 2000, newest first is 3000, 2000, 1000, which is ids 1, 3,
        // 2.
        assertEquals(Arrays.asList(1, 3, 2), ids(list));
    }

    @Test
    public void validitySortsFewestDaysFirst() {
        List<Oferta> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, new CompareUtils.OfertaValabilityComparator());
        // Days 5, 9 and 1 sort ascending to 1, 5, 9, which is ids 3, 1, 2.
        assertEquals(Arrays.asList(3, 1, 2), ids(list));
    }

    @Test
    public void proximityWithoutAFixMeasuresFromTheDefaultPointAndFillsMissingCoordinates() {
        // No location detector: distances are taken from the default point (44.254079 N, 26.6782 E).
        Oferta far = offer(10, 0, 0, 0, "44.17", "28.63");
        Oferta near = offer(11, 0, 0, 0, "44.43", "26.10");
        Oferta unknown = offer(12, 0, 0, 0, "", "");
        List<Oferta> list = new ArrayList<>(Arrays.asList(far, near, unknown));
        Collections.sort(list, new CompareUtils.OfertaLocationComparator());
        // The offer without coordinates is put on the default point itself, so its distance is
        // zero and it comes first. The near offer lies about 0.6° of longitude from that point and
        // the far one about 1.95°.
        assertEquals(Arrays.asList(12, 11, 10), ids(list));
        // an offer without coordinates is placed on the same default point the detail map uses
        assertEquals("44.254079", unknown.location.getLatitude());
        assertEquals("26.6782", unknown.location.getLongitude());
    }
}
