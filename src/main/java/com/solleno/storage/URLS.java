/*
 * Builds fixed endpoint URLs by appending path segments to SollenoApplication.WS_BASE_URL, which
 * is read once at class initialization; each URL ends with a slash.
 */
package com.solleno.storage;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

public class URLS {
    private final static String URLDomain = SollenoApplication.WS_BASE_URL;
    public static final String
            // key pentru webservice
            Apikey = "secret",

            URLVehicle = URLDomain + "vehicle/",
            URLLocatii = URLDomain + "location/",
            URLServices = URLDomain + "services/",
            URLComentarii = URLDomain + "comments/";
}
