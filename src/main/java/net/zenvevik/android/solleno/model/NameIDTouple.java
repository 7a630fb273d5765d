/*
 * Pairs an integer id with a name; toString gives the name, or null if it is unset.
 */
package net.zenvevik.android.solleno.model;

public class NameIDTouple {
	public int id;
	public String name;
	
	public int getId()
	{
		return id;
	}
	public String toString()
	{
		return name;
	}
	
}
