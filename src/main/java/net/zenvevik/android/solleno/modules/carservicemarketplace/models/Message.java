/*
 * Serializable message record linking a sender and text to a requestID, with publishedAt,
 * clientRead and serviceName.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.models;

import java.io.Serializable;

public class Message implements Serializable
{
	public int ID = 0;
	public int senderID = 0;
	public int requestID = 0;
	public String message = "";
	public long publishedAt = 0;
	public int clientRead = 0;
	
	public String serviceName = "";
}
