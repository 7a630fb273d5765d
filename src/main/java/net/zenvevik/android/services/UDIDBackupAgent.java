/*
 * Registers the shared preferences file that holds the stored user and device ids with the
 * platform backup system, under the key defined here, when the backup agent is created.
 */
package net.zenvevik.android.services;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

@SuppressLint("NewApi")
public class UDIDBackupAgent extends BackupAgentHelper 
{
	public static final String PREFS             = "udid_storage";
	public static final String PREFS_BACKUP_KEY  = "udids";
	
	@Override
	public void onCreate() 
	{
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		
		addHelper(PREFS_BACKUP_KEY, helper);
	}	
}
