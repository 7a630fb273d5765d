/*
 * Holds one insured traveller: name, CNP, identity document, sports flag and a postal address.
 * Address fields can be copied from another traveller.
 */
package com.ixnonia.mstd.models;

public class TravelInsurancePersonObject {
	static final String TAG = "TravelInsurancePersonObject";
	
	public static final String DOCUMENT_TYPE_NONE = "";
	public static final String DOCUMENT_TYPE_CARD = "ci";
	public static final String DOCUMENT_TYPE_PASSPORT = "pasaport";
	
	public static final String SPORTS_YES = "1";
	public static final String SPORTS_NO = "0";
	
	public String id = "";
	public String lastName = "", firstName = "", cnp = "";
	/**
	 * A new traveller defaults to an identity card and to no sports.
	 */
	public String documentType = DOCUMENT_TYPE_CARD;
	public String documentSeries = "", documentNumber = "";
	public String sports = SPORTS_NO;
	public String county  = "", city = "", streetName = "";
	public String streetNumber = "", block = "", entrance = "", floor = "", apartment = "";
	
	/**
	 * Copies only the eight address strings. Name, CNP, document and sports are left unchanged. A
	 * null person throws NullPointerException.
	 */
	public void copyAddress(TravelInsurancePersonObject person) {
		this.county = person.county;
		this.city = person.city;
		this.streetName = person.streetName;
		this.streetNumber = person.streetNumber;
		this.block = person.block;
		this.entrance = person.entrance;
		this.floor = person.floor;
		this.apartment = person.apartment;
	}
}
