/*
 * Plain holder for a route; its arrays start empty rather than null.
 */
package com.quaterio.solleno;

public class Road {
	public String mName, mDescription;
	public int mWidth, mColor;

	public double[][] mRoute = new double[0][];
	public Point[] mPoints = new Point[0];
}
