/*
 * Supplies four comparators for sorting offers: by price ascending, by publish time newest first,
 * by availableDays ascending, and by straight-line distance from the user. The distance comparator
 * asks LocationDetector for a position on every comparison and uses fixed coordinates when no
 * detector or location is available. It also writes those same fixed coordinates into any offer
 * whose latitude or longitude string is empty, so the offers being sorted are changed in place.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.utils;

import android.location.Location;

import java.util.Comparator;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.services.LocationDetector;

public class CompareUtils {
    public static class OfertaPriceComparator implements Comparator<Oferta> {
        @Override
        public int compare(Oferta lhs, Oferta rhs) {
            // A negative result puts the cheaper offer first, e.g. prices 100 and 150 give -50.
            return lhs.price - rhs.price;
        }
    }
    public static class OfertaPublishedComparator implements Comparator<Oferta> {
        @Override
        public int compare(Oferta lhs, Oferta rhs) {
            long ret = lhs.publishedAt - rhs.publishedAt;
            // Negating the difference puts the larger publishedAt, the newer offer, first.
            ret = -ret;
            return (int)ret;
        }
    }
    public static class OfertaValabilityComparator implements Comparator<Oferta> {
        @Override
        public int compare(Oferta lhs, Oferta rhs) {
            return lhs.availableDays - rhs.availableDays;
        }
    }
    public static class OfertaLocationComparator implements Comparator<Oferta> {
        @Override
        public int compare(Oferta lhs, Oferta rhs) {
            Location userLocation = null;
            if (LocationDetector.getInstance() != null){
                userLocation = LocationDetector.getInstance().getLocation();
            }

            // Boxed doubles, unboxed automatically in the arithmetic below.
            Double userLat, userLong;

            if (userLocation != null){
                userLat = userLocation.getLatitude();
                userLong = userLocation.getLongitude();
            }
            else {
                userLat = 44.254079;
                userLong = 26.6782;
            }


            // offers without coordinates fall back to the default position
            if (lhs.location.getLatitude().equals(""))
                lhs.location.setLatitude("44.254079");
            if (rhs.location.getLatitude().equals(""))
                rhs.location.setLatitude("44.254079");
            if (lhs.location.getLongitude().equals(""))
                lhs.location.setLongitude("26.6782");
            if (rhs.location.getLongitude().equals(""))
                rhs.location.setLongitude("26.6782");

            // Euclidean distance in raw degrees, not a surface distance; e.g. user (44.0, 26.0)
            // and offer (44.3, 26.4) give sqrt(0.09 + 0.16) = 0.5. Parsing throws
            // NumberFormatException for a coordinate string that is neither empty nor numeric.
            double d1 = Math.sqrt(Math.pow(userLat - Double.parseDouble(lhs.location.getLatitude()), 2) + Math.pow(userLong - Double.parseDouble(lhs.location.getLongitude()), 2));
            double d2 = Math.sqrt(Math.pow(userLat - Double.parseDouble(rhs.location.getLatitude()), 2) + Math.pow(userLong - Double.parseDouble(rhs.location.getLongitude()), 2));
            // Double.compare orders nearer offers first and avoids the truncation an int cast of
            // d1 - d2 would cause.
            return Double.compare(d1, d2);
        }
    }
}
