/*
 * Holds one model by id, with its generation id and name.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationModelObject {
	static final String TAG = "VE_ModelObject";
	
	public String id = "", generationId = "", generationName = "";
	
}
