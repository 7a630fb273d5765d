/*
 * Holds one chassis choice, identified by id, with the title shown to the user.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationChassisObject {
	static final String TAG = "VE_ChassisObject";
	
	public String id = "";
	public String title = "";
	
}
