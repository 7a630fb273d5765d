/*
 * Turns vignette duration and vehicle category enums into localized text using the Resources taken
 * from the constructor's context. A static parser builds VignetteDuration objects from server JSON
 * and needs no instance.
 */
package net.zenvevik.android.solleno.utils;

import android.content.Context;
import android.content.res.Resources;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.model.VignetteDuration;
import net.zenvevik.android.solleno.model.constants.Duration;
import net.zenvevik.android.solleno.model.constants.VehicleCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class RovinetaUtils {
	
	final Resources res;
	
	public RovinetaUtils (Context context) {
		res = context.getResources();
	}
	
	/**
	 * A constant with no case here returns an empty string.
	 */
	public String getDurationString(Duration duration) {
		String durationString = "";
		
		switch (duration) {
			case ONE_DAY:
				durationString = res.getString(R.string.rovinieta_duration_one_day);
				break;
			case ONE_WEEK:
				durationString = res.getString(R.string.rovinieta_duration_one_week);
				break;
			case ONE_MONTH:
				durationString = res.getString(R.string.rovinieta_duration_one_month);
				break;
			case THREE_MONTHS:
				durationString = res.getString(R.string.rovinieta_duration_three_months);
				break;
			case ONE_YEAR:
				durationString = res.getString(R.string.rovinieta_duration_one_year);
				break;
		}
		
		return durationString;
	}
	
	/**
	 * Same as getCurrentDurationString: a category with no case here gives an empty string.
	 */
	public String getCategoryString(VehicleCategory vehicleCategory) {
		String categoryString = "";
		
		switch (vehicleCategory) {
			case AUTOTURISME:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_auto);
				break;
			case B_MF:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_b_mf);
				break;
			case C_MF:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_c_mf);
				break;
			case D_MF:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_d_mf);
				break;
			case E_MF:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_e_mf);
				break;
			case F_MF:
				categoryString = res.getString(R.string.rovinieta_vehicle_categ_f_mf);
				break;
		}
		
		return categoryString;
	}
	
	/**
	 * Returns a vignette duration fetched from JSON data
	 */
	public static VignetteDuration parseVignetteDurationFromJson(JSONObject jsonDuration) throws JSONException {
		VignetteDuration duration = new VignetteDuration();
		
		// Numeric fields arrive as strings and are parsed, for example "id":"12" gives 12; a
		// non-numeric value throws NumberFormatException, not JSONException.
		duration.setId(Integer.parseInt(jsonDuration.getString("id")));
		duration.setDurationId(Integer.parseInt(jsonDuration.getString("availability")));
		duration.setDurationTitle(jsonDuration.getString("availability_name"));
		duration.setVehicleCategoryId(Integer.parseInt(jsonDuration.getString("category")));
		// The sms flag is true only when the value is 1, and sms_category is read only then, so it
		// may be missing otherwise.
		duration.setAllowsSMSPayment(jsonDuration.getInt("sms") == 1);
		if(duration.allowsSMSPayment())
			duration.setSmsPaymentCategory(jsonDuration.getString("sms_category"));
		duration.setDaysAvailable(Integer.parseInt(jsonDuration.getString("days_number")));
		duration.setMonthsAvailable(Integer.parseInt(jsonDuration.getString("months_number")));
		// chassis may be missing or invalid; it defaults to 0 then
		duration.setChassis(0);
		try {
			duration.setChassis(Integer.parseInt(jsonDuration.getString("chassis")));
		} catch (Exception e) {}
		
		return duration;
	}

}
