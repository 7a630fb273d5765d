/*
 * Process-wide search criteria kept as public static strings and shared by whichever screens read
 * or write them; every field starts null except caroserie. The nested MReady_Integration class
 * holds a separately chosen brand and model as ids, names and isSet flags, and both flags start
 * false.
 */
package com.solleno.storage;

public class CampuriCautare {

    public static class MReady_Integration {

        public static String brand_id = null;
        public static String model_id = null;

        public static String brand_name = null;
        public static String model_name = null;

        public static boolean brand_isSet = false;
        public static boolean model_isSet = false;
    }

    /**
     * caroserie starts as the four-letter string "null", not a null reference, so a null check
     * does not treat it as unset.
     */
    public static String
            id_brand = null,
            id_model = null,
            price_min = null,
            price_max = null,
            year_min = null,
            year_max = null,
            km_min = null,
            km_max = null,
            fuel = null,
            body = null,
            country = null,
            fleet = null,
            countryOfOrigin = null,
            fleet_id = null,
            body2 = null,
            orderby = null,
            order_dir = null,
            offset = null,
            count = null,
            caroserieBuget = null,
            buget = null,
            tip_sort = null,
            marca_name = null,
            model_name = null,
            caroserie = "null",
            cilindree_min = null,
            cilindree_max = null,
            transmisie = null,
            numar_usi = null,
            judet = null,
            culoare = null,
            stareInmatriculare = null;

    /**
     * Constant string codes "1" and "2", named for Romania and Germany.
     */
    public final static String
            AUTO_FROM_ROMANIA = "1",
            AUTO_FROM_GERMANY = "2";
}
