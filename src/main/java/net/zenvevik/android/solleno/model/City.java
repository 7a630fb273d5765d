/*
 * Pairs an integer code with a name; toString returns only the name.
 */
package net.zenvevik.android.solleno.model;

public class City {
	public int code;
	public String name;
	
	public String toString()
	{
		return name;
	}

	public int getCode() {
		return code;
	}
}
