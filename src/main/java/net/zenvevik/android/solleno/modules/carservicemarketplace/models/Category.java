/*
 * Pairs a numeric ID with a name, both set by the constructor.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

public class Category 
{
	public String name;
	public int ID;
	public Category(int ID, String name) 
	{
		this.name = name;
		this.ID = ID;
	}
}
