/*
 * Serializable name-and-id pair with a mutable checked flag that starts out false.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import java.io.Serializable;

public class RepairType implements Serializable
{
	public String name;
	public int id;
	public boolean checked = false;
	public RepairType(String nm, int i) { name = nm;id=i; }
}
