/*
 * Serializable record linking a userID to a requestID, with status, description, price, execution
 * details, timing and read markers.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import com.solleno.serviceObjects.LocatieDetalii;

import java.io.Serializable;

public class Oferta implements Serializable
{
	public int ID = 0, userID = 0, requestID = 0;
	public String status = "";
	public String description = "";
	public int price = 0;
	public int executionNr = 0;
	public String executionType = "";
	public long publishedAt = 0;
	public int availableDays = 0;
	public int newOffer = 0, clientRead = 0;
	
	/**
	 * Left null by the constructor, unlike the other fields.
	 */
	public LocatieDetalii location;
	
	public Oferta() { }
}
