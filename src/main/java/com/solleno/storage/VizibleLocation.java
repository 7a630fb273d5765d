/*
 * Static holders for the filtered location list, a filtering banner and one location's details.
 * All three are null until they are assigned.
 */
package com.solleno.storage;

import com.solleno.serviceObjects.Banner;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.serviceObjects.LocatieDinCategorie;

import java.util.ArrayList;

public class VizibleLocation {

    public static ArrayList<LocatieDinCategorie> locatiiFiltrate = null;
    public static LocatieDetalii locatieDetalii;
    public static Banner bannereFiltrare = null;
}
