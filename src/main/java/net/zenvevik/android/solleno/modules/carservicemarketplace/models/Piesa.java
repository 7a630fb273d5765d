/*
 * Serializable named item with an int id and a checked flag that starts false.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import java.io.Serializable;

public class Piesa implements Serializable
{
	public String name;
	public int id;
	public boolean checked = false;
	public Piesa(String nm, int i) { name = nm;id=i; }
}
