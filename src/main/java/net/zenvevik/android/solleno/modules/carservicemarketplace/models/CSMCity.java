/*
 * Plain city record with an id and a name; toString shows the name.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

public class CSMCity
{
	public String id;
	public String name;
	
	public CSMCity()
	{
		id = "";
		name = "";
	}
	
	public String getTypeId()
	{
		return id;
	}
	
	/**
	 * Yields 0 for an id that won't parse, such as "12a", after printing the stack trace.
	 */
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
}
