/*
 * Collects every choice for one vehicle evaluation order: the vehicle parts, mileage, contact,
 * payment, usage settings with defaults, and the options. A JSONObject given to checkOptions
 * decides which entries of options go into availableOptions and which of them are selected.
 * getSelectedOptionsString and clearSelectedOptions then work only on that filtered list.
 */
package com.ixnonia.mstd.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class VehicleEvaluationOrderInfo {
	static final String TAG = "VE_OrderInfo";
	
	public static final String DEFAULT_MONTH = "6";
	
	public String id = "";
	
	public VehicleEvaluationManufacturerObject manufacturer = new VehicleEvaluationManufacturerObject();
	public VehicleEvaluationModelObject model = new VehicleEvaluationModelObject();
	public String year = "";
	public String month = DEFAULT_MONTH;
	
	public VehicleEvaluationEngineObject engine = new VehicleEvaluationEngineObject();
	public VehicleEvaluationChassisObject chassis = new VehicleEvaluationChassisObject();
	public VehicleEvaluationEquipmentObject equipment = new VehicleEvaluationEquipmentObject();
	
	public String mileage = "";
	
	public String phone = "", email = "";
	public VehicleEvaluationPaymentMethodObject paymentMethod = new VehicleEvaluationPaymentMethodObject();
	
	/**
	 * The full option set. availableOptions holds the same objects, not copies, so changing a flag
	 * through one list shows in the other.
	 */
	public ArrayList<VehicleEvaluationOptionObject> options = new ArrayList<VehicleEvaluationOptionObject>();
	public ArrayList<VehicleEvaluationOptionObject> availableOptions = new ArrayList<VehicleEvaluationOptionObject>();
	
	public String carIconUrl = "";
	
	public String yearlyMileage = "15000";
	
	/**
	 * Each default pairs the key with its display text, for example key "85" with "85%".
	 */
	public VehicleEvaluationKeyValueObject urbanUsage = new VehicleEvaluationKeyValueObject("85", "85%");
	public VehicleEvaluationKeyValueObject timeFrame = new VehicleEvaluationKeyValueObject("5", "5 ani");
	public VehicleEvaluationKeyValueObject serviceType = new VehicleEvaluationKeyValueObject("1", "Reprezentanta");
	public VehicleEvaluationKeyValueObject partsOrigin = new VehicleEvaluationKeyValueObject("1", "Piese originale");
	public VehicleEvaluationKeyValueObject ageRange = new VehicleEvaluationKeyValueObject("medium", "intre 30 - 40 de ani");
	
	public String county = "Bucuresti";
	
	public String date = "";
	public boolean isEvaluation = false;
	
	/**
	 * Joins the parts with single spaces, so an empty part leaves a double space. Mileage "120000"
	 * ends the text with "120000km".
	 */
	public String getVehicleInfo() {
		return manufacturer.name + " " + model.generationName + " " + year + " "
				+ equipment.version + " " + chassis.title + " " + engine.fuel + " " +  engine.title + " " + mileage + "km";
	}

	
	/**
	 * Resets only the items in availableOptions. Items in options that are not available keep
	 * their flag.
	 */
	public void clearSelectedOptions() {
		if (availableOptions != null && availableOptions.size() > 0) {
			for (int i = 0; i < availableOptions.size(); i++) {
				availableOptions.get(i).selected = false;
			}
		}
	}
	
	/**
	 * With available and selected labels "ABS" and "ESP", the loop builds "ABS, ESP, " and the
	 * trim gives "ABS, ESP".
	 */
	public String getSelectedOptionsString() {
		String list = "";
		if (availableOptions != null && availableOptions.size() > 0) {
			for (int i = 0; i < availableOptions.size(); i++) {
				if (availableOptions.get(i).available && availableOptions.get(i).selected)
					list += availableOptions.get(i).label + ", ";
			}
			
			if (list.length() > 2) list = list.substring(0, list.length() - 2);
		}
		
		return list;
	}
	
	public void checkOptions(JSONObject jsOptions) {
		try {
				
			if (options != null) {
				// Cleared first, so each call rebuilds the list. A null jsOptions leaves it empty.
				availableOptions.clear();
				
				if (jsOptions != null) {
					for (VehicleEvaluationOptionObject item : options) {
						// Items whose key is absent keep their earlier flags but are not added. If
						// getString throws, the loop stops and keeps the items added so far.
						if (jsOptions.has(item.key)) {
							// Only "1", in any case, selects the item. Any other value clears the
							// flag.
							item.selected = jsOptions.getString(item.key).equalsIgnoreCase("1");
							item.available = true;
							availableOptions.add(item);
						}				
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
