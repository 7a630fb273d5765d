/*
 * Serializable data record gathering title, description, timing, category, car details, location
 * and photo fields, plus counts and new-item flags for mesaje and oferte.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import java.io.Serializable;

public class Cerere implements Serializable
{
	public int ID = 0, mesaje = 0, oferte = 0;
	public boolean mesajeNoi = false, oferteNoi = false;
	public String title;
	
	public String description = "";
	public long publishedAt = 0;
	public int availableDays = 0;
	
	public int categoryID = 0;
	/**
	 * Starts as a one-element array holding 0, not an empty array, so index 0 is readable.
	 */
	public int[] subcategoryID = { 0 };
	
	public int car_category = 0;
	public String car_make = "";
	public String car_model = "";
	public int car_year = 0;
	public int car_km = 0;
	public String car_cc = "";
	public String car_phone = "";
	public int car_hp = 0;
	public int car_fuel = 1;
	
	public String car_vin = "";
	public String car_number = "";
	
	public int location = 0;
	public int localityID = 0;
	public int history = 0;
	public boolean accepted = false;
	
	public String[] photo = { "" };
	
	public long itpValidFor = 0;
	
	public boolean notification = false;
	
	public Cerere() { }
	/**
	 * The no-argument constructor leaves title null, unlike the other String fields.
	 */
	public Cerere(String title)
	{
		this.title = title;
	}
		
}
