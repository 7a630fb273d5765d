/*
 * Holds one evaluation option, with selected and available flags.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationOptionObject {

	public String key = "";
	public String label = "";
	public boolean selected = false;
	public boolean available = false;
	
}
