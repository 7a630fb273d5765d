/*
 * Static holders for the location category list and two C2DM strings, all null until assigned.
 */
package com.solleno.storage;

import com.solleno.serviceObjects.CategoriiDeLocatii;

import java.util.ArrayList;

public class Storage {

    public static ArrayList<CategoriiDeLocatii> locatii;

    public static String C2DM;
    public static String OLDC2DM;

}
