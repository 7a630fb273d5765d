/*
 * Keeps the signed-in user in DataStore's shared User and copies it to a private preferences file.
 * A Facebook user or a server JSON login fills the User; saveDataInSharedPrefs then writes its
 * fields and registers the device for push when a user id is present. addSessionDetails updates an
 * existing User, and fetchDataFromSharedPrefs restores one at startup when "uid" was saved.
 * clearLoginDetails unregisters push, resets the User to blank values and wipes the file.
 */
package net.zenvevik.android.solleno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solleno.services.SentNotificationRegistration;
import com.solleno.storage.Storage;
import com.facebook.model.GraphUser;

import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {

	static String sp_userDataName = "net.zenvevik.android.solleno.UserData";
	
	public static boolean newAccount = false;
	
	public static void saveLoginDetails(GraphUser fbUser, Context context) {
		DataStore ds = DataStore.getInstance();
		if (ds.user == null){
			ds.user = new User();
		}
		
		ds.user.loggedIn = true;
		// Missing name parts become empty strings before trimming, for example first "Ana" and
		// last null gives "Ana".
		ds.user.nameAndSurname = ((fbUser.getFirstName() != null ? fbUser.getFirstName() : "") + " " + (fbUser.getLastName() != null ? fbUser.getLastName() : "")).trim();
		// The email comes from the raw graph map and is null when that key is absent.
		ds.user.email = (String) fbUser.asMap().get("email");
		ds.user.facebookID = fbUser.getId();
		
		ds.user.loggedInWithFacebook = true;
		
		saveDataInSharedPrefs(context);
	}

	public static void clearLoginDetails(Context context) {
		DataStore ds = DataStore.getInstance();
		
		// Push removal is requested only for a non-empty user id, which must parse as an int.
		if(ds.user!=null && ds.user.idUser != null && !ds.user.idUser.isEmpty()) {
			SentNotificationRegistration.removePushDevice(context, Integer.parseInt(ds.user.idUser), Storage.C2DM, new WebRequest.WebRequestListener() {
				
				@Override
				public void onRequestSuccessful(WebRequest.Response response) {
					Logger.d("removePushDevice: " + response.getContent());
				}
				
				@Override
				public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
					Logger.d("removePushDevice: " + status.toString());
					Logger.d("removePushDevice: " + response.getContent());
				}
			});
		}
		
		// A new User replaces the old one, so any reference still held to the old object keeps its
		// old values.
		ds.user = new User();
		ds.user.loggedIn = false;
		ds.user.nameAndSurname = "";
		ds.user.email = "";
		ds.user.facebookID = "";
		ds.user.username = "";
		ds.user.idCity = "";
		ds.user.idCounty = "";
		ds.user.idCountry = "";
		ds.user.idUser = "";
		ds.user.status = -1;
		ds.user.anunturi = 0;
		ds.user.phone = "";
		ds.user.loggedInWithFacebook = false;
		
		SharedPreferences sp_userData = context.getSharedPreferences(sp_userDataName, Context.MODE_PRIVATE);
		// commit writes synchronously, unlike the apply calls used when saving.
		sp_userData.edit().clear().commit();
	}

	/**
	 * A missing key throws JSONException after the earlier fields are already set, and then
	 * nothing is written to preferences.
	 */
	public static void saveLoginDetails(JSONObject obj, Context context) throws JSONException {
		DataStore ds = DataStore.getInstance();
		if (ds.user == null) {
			ds.user = new User();
		}
		
		ds.user.loggedIn = true;
		ds.user.nameAndSurname = obj.getString("name");
		ds.user.email = obj.getString("email");
		ds.user.username = obj.getString("username");
		ds.user.idCity = obj.getString("city");
		ds.user.idCounty = obj.getString("judet");
		ds.user.idCountry = obj.getString("id_tara");
		ds.user.idUser = obj.getString("id_user");
		ds.user.status = obj.getInt("status");
		ds.user.anunturi = obj.getInt("anunturi");
		ds.user.phone = obj.getString("phone");
		
		saveDataInSharedPrefs(context);
	}
	
	/**
	 * Needs an existing ds.user; name, email and username are left as they were.
	 */
	public static void addSessionDetails(JSONObject obj, Context context) throws JSONException {
		DataStore ds = DataStore.getInstance();
		ds.user.idCity = obj.getString("city");
		ds.user.idCounty = obj.getString("judet");
		ds.user.idCountry = obj.getString("id_tara");
		ds.user.idUser = obj.getString("id_user");
		ds.user.status = obj.getInt("status");
		ds.user.anunturi = obj.getInt("anunturi");
		ds.user.phone = obj.getString("phone");
		
		saveDataInSharedPrefs(context);
	}
	
	private static void saveDataInSharedPrefs(Context context) {
		DataStore ds = DataStore.getInstance();
		SharedPreferences sp_userData = context.getSharedPreferences(sp_userDataName, Context.MODE_PRIVATE);
		
		// Each value goes through its own editor and asynchronous apply; username, status and
		// anunturi are not stored, so they are not restored later.
		sp_userData.edit().putString("email", ds.user.email).apply();
		sp_userData.edit().putString("nameAndSurname", ds.user.nameAndSurname).apply();
		sp_userData.edit().putString("uid", ds.user.idUser).apply();
		sp_userData.edit().putString("cityID", ds.user.idCity).apply();
		sp_userData.edit().putString("countyID", ds.user.idCounty).apply();
		sp_userData.edit().putString("countryID", ds.user.idCountry).apply();
		sp_userData.edit().putString("phone", ds.user.phone).apply();
		sp_userData.edit().putString("facebookID", ds.user.facebookID).apply();
		
		// The key is spelled "logedInWithFacebook", and fetchDataFromSharedPrefs reads the same
		// spelling, so both must change together.
		sp_userData.edit().putBoolean("logedInWithFacebook", ds.user.loggedInWithFacebook).apply();
		
		// Push registration runs after the fields are queued and only for a non-empty id, which
		// must parse as an int.
		if(ds.user.idUser != null && !ds.user.idUser.isEmpty()) {
			SentNotificationRegistration.addPushDevice(context, Integer.parseInt(ds.user.idUser), Storage.C2DM, new WebRequest.WebRequestListener() {
				
				@Override
				public void onRequestSuccessful(WebRequest.Response response) {
					Logger.d("addPushDevice: " + response.getContent());
				}
				
				@Override
				public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
					Logger.d("addPushDeviceErr: " + status.toString());
					Logger.d("addPushDeviceErr: " + response.getContent());
				}
			});
		}
	}
	
	public static void fetchDataFromSharedPrefs(Context context) {
		DataStore ds = DataStore.getInstance();
		SharedPreferences sp_userData = context.getSharedPreferences(sp_userDataName, Context.MODE_PRIVATE);
		
		// The presence of "uid" marks a saved session; without it ds.user is left untouched.
		if(sp_userData.contains("uid")) {
			if (ds.user == null){
				ds.user = new User();
			}
			ds.user.email = sp_userData.getString("email", "");
			ds.user.nameAndSurname = sp_userData.getString("nameAndSurname", "");
			ds.user.idUser = sp_userData.getString("uid", "");
			ds.user.idCity = sp_userData.getString("cityID", "");
			ds.user.idCounty = sp_userData.getString("countyID", "");
			ds.user.idCountry = sp_userData.getString("countryID", "");
			ds.user.phone = sp_userData.getString("phone", "");
			ds.user.facebookID = sp_userData.getString("facebookID", "");
			
			// loggedIn is set true whenever the session is restored; fields that were not saved
			// keep their current or default values.
			ds.user.loggedIn = true;
			ds.user.loggedInWithFacebook = sp_userData.getBoolean("logedInWithFacebook", false);
		}
	}
	
}
