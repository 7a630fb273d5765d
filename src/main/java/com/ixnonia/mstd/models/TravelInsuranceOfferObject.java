/*
 * Holds one insurance offer with its price, insurer and list of benefits. It can join the benefits
 * into a single display text.
 */
package com.ixnonia.mstd.models;

import java.util.ArrayList;

public class TravelInsuranceOfferObject {
	static final String TAG = "TravelInsuranceOfferObject";
	
	public String travelObjectID = "";
	
	public String offerID = "";
	public String scenarioID = "";
	public String insurerName = "";
	public String insurerID = "";
	public String price = "";
	public String currency = "";
	public String logo = "";
	
	public ArrayList<String> benefits = new ArrayList<String>(); 
	
	/**
	 * Joins the benefits with newlines and leaves none after the last one, so ["A", "B"] gives
	 * "A\nB". A null or empty list gives "".
	 */
	public String getDisplayBenefits() {
		String list = "";		
		
		if (benefits != null && benefits.size() > 0) {
			for (int i = 0; i < benefits.size(); i++) {
				list += benefits.get(i) + (i < benefits.size() - 1 ? "\n" : "");		
			}
		}
		
		return list;
	}
	
}
