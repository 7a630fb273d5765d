/*
 * Static holders for the last stored device location, which the direction arrow reads, and for a
 * category's location list.
 */
package com.solleno.storage;

import android.location.Location;

import com.solleno.serviceObjects.LocatieDinCategorie;

import java.util.ArrayList;

public class LocationVariabliles {

    public static Location storedLocation;
    public static ArrayList<LocatieDinCategorie> locatiidincateg;
}
