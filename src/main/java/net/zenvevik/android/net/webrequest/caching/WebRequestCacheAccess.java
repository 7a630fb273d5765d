/*
 * Looks up one cached web request row by matching URL, method and parameters, using the table
 * name, column list and cursor mapping that the base access class provides over the web request
 * cache database.
 */
package net.zenvevik.android.net.webrequest.caching;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvevik.android.dataacess.AccessBase;

public class WebRequestCacheAccess extends AccessBase<CachedRequest>
{
	public WebRequestCacheAccess(Context context)
	{
		super(new WebRequestCacheDb(context), CachedRequest.class);	
	}

	public CachedRequest getCachedRequest(String requestUrl, String method, String params) 
	{
		SQLiteDatabase db = getReadableDatabase();
		CachedRequest cachedRequest = null;
				
		Cursor c = db.query(tableName, columnNames, 
		  	"request_url = ? AND method = ? AND params = ?", 
		  	new String[] { requestUrl , method , params }, 
		  	null, null, null);
		  	 
		// Only the first matching row is used; with no match the method returns null.
		if (c.moveToFirst()) 
		{
			cachedRequest = this.getObjectFromCursor(c);
		}
		c.close();
		
		db.close();
		return cachedRequest;
	}
}
