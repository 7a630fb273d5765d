/*
 * Copies the display fields of an Anunt, including its image URL, into a serializable holder and
 * formats them as a one-line Romanian summary with the fuel code turned into a name.
 */
package com.solleno.holders;

import com.solleno.serviceObjects.Anunt;

import java.io.Serializable;

public class FaceBookItem implements Serializable {
	public  String url;
	public  String title;
	public  String price;
	public  String year;
	public  String km;
	public  String fuel;
	public  String tehnical_condition;
	public  String car_registration;
	
	public FaceBookItem(Anunt anunt){
		this.url =anunt.getImage().getUrl();
		this.title=anunt.getTitle();
		this.price=anunt.getPrice();
		this.year=anunt.getYear();
		this.km=anunt.getKm();
		this.fuel=anunt.getFuel();
		this.tehnical_condition=anunt.getTehnical_condition();
		this.car_registration=anunt.getCar_registration();
	}
	
	@Override
	public String toString() {
		// fuel must parse as an int or this throws NumberFormatException; e.g. price 5000, year
		// 2010, km 90000, fuel "2" gives "5000 EURO, an 2010, 90000 km, Carburant Diesel, "
		// followed by condition and registration.
		return price+" EURO, an "+year+", "+km+" km, Carburant "+getFuel(Integer.parseInt(fuel))+", "+tehnical_condition+", "+car_registration;
	}
	
	private String getFuel(int fuel)
	{
		switch(fuel)
		{
			case 1:
			return "Benzina";
			case 2:
			return "Diesel";
			case 5:
			return "GPL";
			case 7:
			return "Altul";
			
		}
		// Codes other than 1, 2, 5 and 7 return null, which the concatenation in toString prints
		// as the text "null".
		return null;
	}
}
