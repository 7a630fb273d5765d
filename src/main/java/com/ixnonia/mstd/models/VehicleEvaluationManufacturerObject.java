/*
 * Holds one manufacturer with its id, name and slug.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationManufacturerObject {
	static final String TAG = "VE_ManufacturerObject";
	
	public String id = "", name = "", slug = "";
	
}
