/*
 * Holds a travel insurance request: the trip dates and destination, the travellers, the contact
 * data and the chosen offer with its order reference. The only logic, getPeriod, turns the two
 * date strings into a whole number of days.
 */
package com.ixnonia.mstd.models;

import com.ixnonia.mstd.utilities.GeneralUtilities;

import java.util.ArrayList;
import java.util.Date;

public class TravelInsuranceObject {
	static final String TAG = "TravelInsuranceObject";
	
	public String departureDate = "", returnDate = "";
	public String region = "", countryName = "", countryCode = "";
	public String purpose = "";
	public String travellersType = "", travellersNumber = "";
	public String contactEmail = "", contactPhone = "";
	
	/**
	 * Starts empty rather than null, so callers can add travellers without checking for null.
	 */
	public ArrayList<TravelInsurancePersonObject> travellerList = new ArrayList<TravelInsurancePersonObject>();
	
	public TravelInsuranceOfferObject offer = new TravelInsuranceOfferObject();
	public String insuredAmount = "";
	
	public String sollenoOrderID = "";
	public String sollenoOrderDate = "";
	
	/**
	 * Departure on the 1st and return on the 8th gives 7. A return date before the departure date
	 * gives a negative count.
	 */
	public int getPeriod() {
		Date departureDateVal = GeneralUtilities.getDateFromString(departureDate, null);
		Date returnDateVal = GeneralUtilities.getDateFromString(returnDate, null);
		
		// Stays 0 when either date string fails to parse to a Date.
		int days = 0;
		// 86400000 ms = one day; rounded, as a day across a clock change lasts 23 or 25 hours
		if (departureDateVal != null && returnDateVal != null)
			days = (int) Math.round((returnDateVal.getTime() - departureDateVal.getTime()) / 86400000d);
		
		return days;
	}
	
}
