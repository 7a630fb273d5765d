package net.zenvevik.android.solleno.modules.carservicemarketplace.utils;

import java.text.DecimalFormat;

/**
 * Number formatting for prices and distances shown on the marketplace screens.
 */
public class FormatUtils {

    /**
     * Groups thousands and keeps at most two decimals, in the device locale
     * (e.g. 1500 gives "1,500" or "1.500", 2.345 gives "2.35" or "2,35").
     */
    public static String customFormat(double value) {
        return new DecimalFormat("###,##0.##").format(value);
    }

    /**
     * Great-circle distance in km between two points given in degrees.
     */
    public static float distance(float lat1, float lon1, float lat2, float lon2) {
        double earthRadiusKm = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (earthRadiusKm * c);
    }
}
