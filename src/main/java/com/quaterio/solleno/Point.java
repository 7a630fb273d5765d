package com.quaterio.solleno;

/**
 * Plain holder for a named map point with a description and an icon URL. The fields are
 * package-private.
 */
public class Point {
	String mName;
    String mDescription;
    double mLatitude;
    double mLongitude;
    String mIconUrl; // URL of image resource for this Point
        
}
