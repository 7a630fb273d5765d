/*
 * Pairs a key with the text shown for it, as used for evaluation settings.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationKeyValueObject {
	
	public String key = "", value = "";
	
	public VehicleEvaluationKeyValueObject() {}
	
	public VehicleEvaluationKeyValueObject(String _key, String _value) {
		this.key = _key;
		this.value = _value;
	}
	
}
