/*
 * Holds one equipment choice: its id and the version text.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationEquipmentObject {
	static final String TAG = "VE_EquipmentObject";
	
	public String id = "", version = "";
	
}
