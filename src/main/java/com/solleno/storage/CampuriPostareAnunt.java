/*
 * Static fields holding the values of an ad being posted: vehicle details, checkbox answers,
 * contact data, option groups as string arrays and a gallery of image files. The nested
 * MReady_Integration class keeps a brand and model pick with isSet flags that start false. The
 * values last for the process until they are reassigned.
 */
package com.solleno.storage;

import java.io.File;
import java.util.HashMap;

public class CampuriPostareAnunt {

    public static class MReady_Integration {

        public static String brand_id = null;
        public static String model_id = null;

        public static String brand_name = null;
        public static String model_name = null;

        public static boolean brand_isSet = false;
        public static boolean model_isSet = false;
    }

    /**
     * Fields from last_name onward have no initializer, but as statics they also start null.
     */
    public static String
            category = null,
            id_brand = null,
            id_model = null,
            version = null,
            year = null,
            price = null,
            km = null,
            description = null,
            body = null,
            car_registration = null,
            fuel = null,
            traction = null,
            doors = null,
            gearbox = null,
            power = null,
            ac = null,
            cc = null,
            seats = null,
            deductible_vat = null,
            technical_condition = null,
            pollution_class = null,
            // checkbox
            negotiable_price = null,
            registered = null,
            last_name,
            first_name,
            email,
            phone,
            id_county,
            color;

    public static String[]
            other = null,
            comfort = null,
            outdoor = null,
            security = null;

    /**
     * Gallery images keyed by an Integer; the map is null until one is assigned.
     */
    public static HashMap<Integer, File> img_gallery = null;
}
