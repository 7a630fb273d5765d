/*
 * District record holding an id, a name and its own list of cities, which getCityById searches.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import java.util.ArrayList;

public class CSMDistrict
{
	public String id;
	public String name;
	
	public ArrayList<CSMCity> cities;
	
	public CSMDistrict()
	{
		id = "";
		name = "";
		
		cities = new ArrayList<CSMCity>();
	}
	
	public String getTypeId()
	{
		return id;
	}
	
	public int getNumericTypeId()
	{
		int x = 0;
		try {
			x = Integer.parseInt(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	@Override
	public String toString() { return name; }
	
	/**
	 * Compares ids ignoring case and returns the first match, or null when nothing matches or
	 * theID is null.
	 */
	public CSMCity getCityById(String theID)
	{
		if (cities != null)
			for (CSMCity city : cities)
				if (city.id.equalsIgnoreCase(theID))
					return city;
		return null;
	}
}
