/*
 * Wraps one private SharedPreferences file with typed getters and setters. It stores the current
 * and default vehicle ids, flags for several splash screens and a rating prompt, cached
 * nomenclator data with its date, a last-update date, saved bridge toll form fields and a vehicle
 * evaluation counter. Every setter writes with apply, so the new value is visible to readers at
 * once while the disk write happens later. Getters return a fixed default when a key is absent.
 */
package net.zenvevik.android.solleno;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnonia.mstd.models.BridgeTollOrderInfo;

public class Preferences {
	private static final String PREFERENCE_FILE = "solleno_masina_mea.pref";
	/**
	 * Set once in the constructor; every read and write goes through this instance.
	 */
	private SharedPreferences sharedPreferences;

	private static final String CURRENT_VEHICLE_ID = "current_vehicle_id";
	private static final String DEFAULT_VEHICLE_ID = "default_vehicle_id";

	private static final String PF_NOMENCLATOR = "pf_nomenclator";

	private static final String PF_NOMENCLATOR_HASH = "pf_nomenclator_hash";

	private static final String PF_NOMENCLATOR_DATE = "pf_nomenclator_date";

	private static final String HP_LAST_UPDATE = "hp_last_update";
	
	private static final String PREF_SHOW_VIGNETTE_SPLASH = "vignette_splash";
	private static final String PREF_SHOW_POST_AD_SPLASH = "post_ad_splash";
	private static final String PREF_SHOW_CSM_SPLASH = "csm_splash";
	private static final String PREF_SHOW_SMS_SPLASH = "sms_splash";
	private static final String PREF_SHOW_PF_SPLASH = "pf_splash";
	private static final String TRAVEL_INSURANCE_HIDE_SPLASH = "travel_insurance_hide_splash";
	private static final String BRIDGE_TOLL_HIDE_SPLASH = "bridge_toll_hide_splash";
	private static final String VEHICLE_EVALUATION_HIDE_SPLASH = "vehicle_evaluation_hide_splash";
	private static final String RATE_US_SHOWN = "rate_us_shown";
	
	private static final String BRIDGE_TOLL_FORM_VEHICLE_CATEGORY_ID = "bridge_toll_form_vehicle_category_id";
	private static final String BRIDGE_TOLL_FORM_VEHICLE_NUMBER = "bridge_toll_form_vehicle_number";
	private static final String BRIDGE_TOLL_FORM_NAME = "bridge_toll_form_name";
	private static final String BRIDGE_TOLL_FORM_PHONE = "bridge_toll_form_phone";
	private static final String BRIDGE_TOLL_FORM_EMAIL = "bridge_toll_form_email";
	
	private static final String VEHICLE_EVALUATION_COUNT = "vehicle_evaluation_count";
	

	/**
	 * Every Preferences built from any context of the app opens the same named private file and so
	 * sees the same data.
	 */
	public Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Resets each stored id to 0 only when it equals the deleted one. For example, with current 5
	 * and default 7, passing 5 sets current to 0 and leaves default at 7.
	 */
	public void deleteVehicleID(long ID) {
		// The getter returns a boxed Long; comparing it with the primitive ID unboxes it, so the
		// ids are compared by value.
		if (this.getCurrentVehicleID() == ID) {
			this.setCurrentVehicleId(0);
		}
		if (this.getDefaultVehicleId() == ID) {
			this.setDefaultVehicleId(0);
		}
	}

	/**
	 * Splash flags read through show... methods default to true, so each splash is shown until its
	 * setter stores false.
	 */
	public boolean showVignetteSplash() {
		return sharedPreferences.getBoolean(PREF_SHOW_VIGNETTE_SPLASH, true);
	}

	public void setShowVignetteSplash(boolean show) {
		sharedPreferences.edit().putBoolean(PREF_SHOW_VIGNETTE_SPLASH, show).apply();
	}

	public boolean showCsmSplash() {
		return sharedPreferences.getBoolean(PREF_SHOW_CSM_SPLASH, true);
	}

	public void setShowCsmSplash(boolean show) {
		sharedPreferences.edit().putBoolean(PREF_SHOW_CSM_SPLASH, show).apply();
	}

	public boolean showSmsSplash() {
		return sharedPreferences.getBoolean(PREF_SHOW_SMS_SPLASH, true);
	}

	public void setShowSmsSplash(boolean show) {
		sharedPreferences.edit().putBoolean(PREF_SHOW_SMS_SPLASH, show).apply();
	}

	public void setCurrentVehicleId(long id) {
		sharedPreferences.edit().putLong(CURRENT_VEHICLE_ID, id).apply();
	}

	/**
	 * Returns 0 when no vehicle id has been stored, the same value deleteVehicleID writes to clear
	 * it.
	 */
	public Long getCurrentVehicleID() {
		return sharedPreferences.getLong(CURRENT_VEHICLE_ID, 0);
	}

	public void setDefaultVehicleId(long id) {
		sharedPreferences.edit().putLong(DEFAULT_VEHICLE_ID, id).apply();
	}

	public Long getDefaultVehicleId() {
		return sharedPreferences.getLong(DEFAULT_VEHICLE_ID, 0);
	}

	public boolean showPostAdSplash() {
		return sharedPreferences.getBoolean(PREF_SHOW_POST_AD_SPLASH, true);
	}

	public void setShowPostAdSplash(boolean show) {
		sharedPreferences.edit().putBoolean(PREF_SHOW_POST_AD_SPLASH, show).apply();
	}
	
	
	/**
	 * Reads the RATE_US_SHOWN key with default false, so the prompt counts as not shown until
	 * setRateUsShown(true) is called.
	 */
	public boolean rateUsShow() {
		return sharedPreferences.getBoolean(Preferences.RATE_US_SHOWN, false);
	}
	
	public void setRateUsShown(boolean show) {
		sharedPreferences.edit().putBoolean(Preferences.RATE_US_SHOWN, show).apply();
	}

	public boolean showPfSplash() {
		return sharedPreferences.getBoolean(PREF_SHOW_PF_SPLASH, true);
	}

	public void setShowPfSplash(boolean show) {
		sharedPreferences.edit().putBoolean(PREF_SHOW_PF_SPLASH, show).apply();
	}

	public void setPfNomenclatorDate(String s) {
		sharedPreferences.edit().putString(PF_NOMENCLATOR_DATE, s).apply();
	}

	public String pfNomenclatorDate() {
		// Returns a fixed fallback date string when no date has been saved.
		return sharedPreferences.getString(PF_NOMENCLATOR_DATE, "2014-08-01");
	}

	public void setHpLastUpdate(String hpLastUpdate) {
		sharedPreferences.edit().putString(HP_LAST_UPDATE, hpLastUpdate).apply();		
	}

	public String hpLastUpdate() {
		return sharedPreferences.getString(HP_LAST_UPDATE, "2015-01-19");		
	}

	
	public void setPfNomenclatorResponse(String s) {
		sharedPreferences.edit().putString(PF_NOMENCLATOR, s).apply();
	}

	public String pfNomenclator() {
		// Defaults to an empty JSON object text, so a parser has valid input before any response
		// is stored.
		return sharedPreferences.getString(PF_NOMENCLATOR, "{}");
	}

	/**
	 * The argument is stored as is under the hide key, so passing true hides the splash; the
	 * default false means it is shown.
	 */
	public void setTravelInsuranceHideSplash(boolean showSplash) {
		sharedPreferences.edit().putBoolean(TRAVEL_INSURANCE_HIDE_SPLASH, showSplash).apply();
	}

	public boolean getTravelInsuranceHideSplash() {
		return sharedPreferences.getBoolean(TRAVEL_INSURANCE_HIDE_SPLASH, false);
	}
	
	public void setBridgeTollHideSplash(boolean showSplash) {
		sharedPreferences.edit().putBoolean(BRIDGE_TOLL_HIDE_SPLASH, showSplash).apply();
	}

	public boolean getBridgeTollHideSplash() {
		return sharedPreferences.getBoolean(BRIDGE_TOLL_HIDE_SPLASH, false);
	}

	/**
	 * A null argument stores nothing. Each of the five values is written in its own edit and
	 * apply, so they are not saved as one atomic change. A null vehicleCategory throws
	 * NullPointerException on the first write, before anything is stored.
	 */
	public void setBridgeTollFormInfo(BridgeTollOrderInfo orderInfo) {
		if(orderInfo != null) {
			sharedPreferences.edit().putString(BRIDGE_TOLL_FORM_VEHICLE_CATEGORY_ID, orderInfo.vehicleCategory.id).apply();
			sharedPreferences.edit().putString(BRIDGE_TOLL_FORM_VEHICLE_NUMBER, orderInfo.vehicleNumber).apply();
			sharedPreferences.edit().putString(BRIDGE_TOLL_FORM_NAME, orderInfo.personName).apply();
			sharedPreferences.edit().putString(BRIDGE_TOLL_FORM_PHONE, orderInfo.personPhone).apply();
			sharedPreferences.edit().putString(BRIDGE_TOLL_FORM_EMAIL, orderInfo.personEmail).apply();
		}
	}

	public BridgeTollOrderInfo getBridgeTollFormInfo() {
		// Setting vehicleCategory.id requires a new BridgeTollOrderInfo to already hold a
		// vehicleCategory object. Fields that were never saved come back as empty strings.
		BridgeTollOrderInfo orderInfo = new BridgeTollOrderInfo();
		
		orderInfo.vehicleCategory.id = sharedPreferences.getString(BRIDGE_TOLL_FORM_VEHICLE_CATEGORY_ID, "");
		orderInfo.vehicleNumber = sharedPreferences.getString(BRIDGE_TOLL_FORM_VEHICLE_NUMBER, "");
		orderInfo.personName = sharedPreferences.getString(BRIDGE_TOLL_FORM_NAME, "");
		orderInfo.personPhone = sharedPreferences.getString(BRIDGE_TOLL_FORM_PHONE, "");
		orderInfo.personEmail = sharedPreferences.getString(BRIDGE_TOLL_FORM_EMAIL, "");
		
		return orderInfo;
	}
	
	public void setVehicleEvaluationHideSplash(boolean showSplash) {
		sharedPreferences.edit().putBoolean(VEHICLE_EVALUATION_HIDE_SPLASH, showSplash).apply();
	}

	public boolean getVehicleEvaluationHideSplash() {
		return sharedPreferences.getBoolean(VEHICLE_EVALUATION_HIDE_SPLASH, false);
	}

	/**
	 * Overwrites the stored count; to increment it, a caller reads getVehicleEvaluationCount,
	 * which returns 0 if the count was never set.
	 */
	public void setVehicleEvaluationCount(int count) {
		sharedPreferences.edit().putInt(VEHICLE_EVALUATION_COUNT, count).apply();
	}

	public int getVehicleEvaluationCount() {
		return sharedPreferences.getInt(VEHICLE_EVALUATION_COUNT, 0);
	}
	
}
