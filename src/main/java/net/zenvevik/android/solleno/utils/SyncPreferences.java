/*
 * Declares two boolean sync settings with defaults, shouldSyncFromServer true and isSync false.
 */
package net.zenvevik.android.solleno.utils;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SyncPreferences {
	
	@DefaultBoolean(true)
	boolean shouldSyncFromServer();
	
	@DefaultBoolean(false)
	boolean isSync();

}
