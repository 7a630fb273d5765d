/*
 * Holds one engine choice: its ids in a list, plus fuel and title.
 */
package com.ixnonia.mstd.models;

import java.util.ArrayList;

public class VehicleEvaluationEngineObject {
	static final String TAG = "VE_EngineObject";
	
	public ArrayList<String> ids = new ArrayList<String>();
	public String fuel = "", title = "";
	
}
