/*
 * Supplies a user id and a device id that persist across app runs. Each getter first returns its
 * static cache, then the value stored in the preferences file that UDIDBackupAgent backs up. Only
 * when both are absent does it create a new id and commit it, and if the app's manifest metadata
 * has the backup key, it tells BackupManager the data changed. The device id is stored under a key
 * prefixed by getDevicePrefix, so each device reads only its own entry.
 */
package net.zenvevik.android.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import net.zenvevik.android.services.UDIDBackupAgent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

public class UDID 
{
	private static final String PREF_UNIQUE_DEVICE_ID = "_unique_device_id";
	private static final String PREF_UNIQUE_USER_ID = "unique_user_id";
	
	private static String uniqueUserID = null;
	private static String uniqueDeviceID = null;
	private static String device_prefix = null;
	/**
	 * Once set to true by either getter it stays true for the life of the process.
	 */
	private static boolean enableCloudBackup = false;

	public static String getUserID(Context context) 
	{
		if (uniqueUserID == null) 
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					UDIDBackupAgent.PREFS, Context.MODE_PRIVATE);
			
			uniqueUserID = sharedPrefs.getString(PREF_UNIQUE_USER_ID, null);
			
			if (uniqueUserID == null) 
			{
				// A random UUID string, 36 characters with dashes.
				uniqueUserID = UUID.randomUUID().toString();

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_USER_ID, uniqueUserID);
				// commit writes synchronously, so the id is on disk before the backup request
				// below.
				editor.commit();

				try
				{
					// Missing package info or null metadata throws here and is swallowed, leaving
					// backup disabled unless an earlier call enabled it.
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if(ai.metaData.containsKey("com.google.android.backup.api_key"))
						enableCloudBackup = true;
				}catch(Exception e)
				{
					
				}
				
				if(enableCloudBackup)
				{
					BackupManager mBackupManager = new BackupManager(context);
					mBackupManager.dataChanged();
				}
			}
		}
		return uniqueUserID;
	}

	public static String getDeviceID(Context context) 
	{
		if (uniqueDeviceID == null) 
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					UDIDBackupAgent.PREFS, Context.MODE_PRIVATE);

			uniqueDeviceID = sharedPrefs.getString(getDevicePrefix() + PREF_UNIQUE_DEVICE_ID,
					null);

			if (uniqueDeviceID == null) 
			{
				uniqueDeviceID = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// Fall back to a random id when ANDROID_ID is missing, too short or the known shared value
				if (uniqueDeviceID == null
						|| uniqueDeviceID.equals("9774d56d682e549c")
						|| uniqueDeviceID.length() < 15) 
				{
					SecureRandom random = new SecureRandom();
					// A nonnegative 64-bit value in hex, up to 16 characters; leading zeros are
					// dropped, so it can be shorter.
					uniqueDeviceID = new BigInteger(64, random).toString(16);
				}

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(getDevicePrefix() + PREF_UNIQUE_DEVICE_ID, uniqueDeviceID);
				editor.commit();
	
				try
				{
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if(ai.metaData.containsKey("com.google.android.backup.api_key"))
						enableCloudBackup = true;
				}catch(Exception e)
				{
					
				}
				
				if(enableCloudBackup)
				{
					BackupManager mBackupManager = new BackupManager(context);
					mBackupManager.dataChanged();
				}
			}
		}

		return uniqueDeviceID;
	}
	
	/**
	 * The last six characters of Build.SERIAL (all of it when shorter), or the lowercased model when the serial is null or
	 * empty. It is computed once per process.
	 */
	public static String getDevicePrefix()
	{
		if(device_prefix == null)
		{
			device_prefix = Build.SERIAL;
			
			// E.g. length 10 gives start index 4; length 3 gives max(0, -3) = 0.
			if(device_prefix != null && !device_prefix.isEmpty())
				device_prefix = device_prefix.substring(Math.max(0, device_prefix.length() - 6));
			else
				device_prefix = Build.MODEL.toLowerCase();
		}
		return device_prefix;
	}
}
