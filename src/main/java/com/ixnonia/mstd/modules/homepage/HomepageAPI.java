/*
 * Fetches the homepage menu definition from the web service, parses its JSON into HomepageMenuItem
 * objects, and caches both the raw JSON and the pressed-background color in the app's
 * SharedPreferences. getMenuItems sends the asynchronous request, and getMenuItemList and
 * getMenuItemList2 parse such a response. getMenuItemList can also download an icon archive and
 * unpack it into the files directory. getLocalMenuItemList returns the cached JSON so it can go
 * back through the same parsers. When an item is tapped, callAction either shows the item's server
 * message in a dialog or maps its numeric action to the Activity that handles it.
 */
package com.ixnonia.mstd.modules.homepage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixnonia.mstd.models.HomepageMenuItem;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.ixnonia.mstd.modules.bridgetoll.BridgeTollSplashActivity;
import com.ixnonia.mstd.modules.payfine.PayFineSplashActivity_;
import com.ixnonia.mstd.modules.roadassistance.RoadAssistanceSplashActivity_;
import com.ixnonia.mstd.modules.travelinsurance.TravelInsuranceSplashActivity;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationSplashActivity;
import com.quaterio.solleno.AdaugaLocatieActivity;
import com.quaterio.solleno.AutoLocatiiSalvateActivity;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.AutoSalvateActivity;
import com.quaterio.solleno.CautareAutoActivity;
import com.quaterio.solleno.CautariSalvateActivity;
import com.quaterio.solleno.DespreActivity;
import com.quaterio.solleno.NotificariActivity;
import com.quaterio.solleno.PromotiiActivity;
import com.quaterio.solleno.PublicaAnuntActivity;
import com.quaterio.solleno.ServiceInArea;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.CalculateTimbruActivity_;
import net.zenvevik.android.solleno.activity.CalculatorFinanciar_;
import net.zenvevik.android.solleno.activity.ChecklistActivity_;
import net.zenvevik.android.solleno.activity.EditAccountActivity_;
import net.zenvevik.android.solleno.activity.KilometersUpdateActivity_;
import net.zenvevik.android.solleno.activity.LoginOptionsActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.activity.PostAdSplashActivity_;
import net.zenvevik.android.solleno.activity.RCACarInfoActivity_;
import net.zenvevik.android.solleno.activity.RovinietaSplashActivity;
import net.zenvevik.android.solleno.activity.ServiceHistoryActivity_;
import net.zenvevik.android.solleno.activity.SmsSplashActivity;
import net.zenvevik.android.solleno.activity.TermeniSiConditiiAccount_;
import net.zenvevik.android.solleno.activity.TravelBookActivity_;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the request, the color cache and the helpers are shared by every
 * caller in the process.
 */
public class HomepageAPI {
	
	public static final String TAG = "HomepageAPI";
	/**
	 * Preference key for the full raw JSON response rather than the parsed list, so the cached
	 * value can be parsed again by getMenuItemList or getMenuItemList2.
	 */
	public static final String KEY_MENU_ITEM_LIST = "homepage_menu_item_list";
	/**
	 * Preference key for the pressed color, stored as the packed ARGB int that Color.parseColor
	 * produces.
	 */
	public static final String KEY_MENU_ITEM_PRESSED_BG_COLOR = "homepage_menu_item_pressed_bg_color";
	
	public static final String WS_CALL_STATUS_SUCCESS = "ok";
	public static final String WS_CALL_STATUS_ERROR = "failed";
	
	public static final String HOMEPAGE_URL = SollenoApplication.WS_BASE_URL + "frontend/";
	/**
	 * Shared request instance; initRequest replaces it on each menu request, so only the latest
	 * call's parameters are attached.
	 */
	private static WebRequest request;
	
	//home menu item actions
	public static final int ACTION_HOME_SCREEN = 1;//solleno home
	/**
	 * These ids are matched against the integer action field of each server menu item in
	 * callAction. Ids 14 through 28 have constants but no case there, so they end in the
	 * unknown-action toast.
	 */
	public static final int ACTION_SEARCH_AUTO = 2;
	public static final int ACTION_SEARCH_AUTO_SAVED = 3;
	public static final int ACTION_ADD_ADVERT = 4;
	public static final int ACTION_MY_CAR = 5;
	public static final int ACTION_SERVICE_REQUEST = 6;
	public static final int ACTION_PAY_FINE = 7;
	public static final int ACTION_BUY_VIGNETTE = 8;//rovinieta
	public static final int ACTION_BUY_RCA = 9;
	public static final int ACTION_ROAD_ASSISTANCE = 10;
	public static final int ACTION_PAY_PARKING = 11;
	public static final int ACTION_FINANCIAL_CALCULATOR = 12;
	public static final int ACTION_ENVIRONMENT_STAMP = 13;
	public static final int ACTION_GAS_STATIONS = 14;
	public static final int ACTION_GARAGE_LIST = 15;
	public static final int ACTION_CAR_WASH_LIST = 16;
	public static final int ACTION_VULCANIZATION_STATIONS = 17;
	public static final int ACTION_ITP_LIST = 18;
	public static final int ACTION_ATM_LIST = 19;
	public static final int ACTION_GUEST_HOUSE_LIST = 20;
	public static final int ACTION_TAXIS = 21;
	public static final int ACTION_PARKINGS = 22;
	public static final int ACTION_AUTOMARKET_LIST = 23;
	public static final int ACTION_BREAKDOWN_YARDS_LIST = 24;
	public static final int ACTION_RENT_A_CAR = 25;
	public static final int ACTION_TOWING = 26;
	public static final int ACTION_COLLISION_REPORTING_CENTERS = 27;
	public static final int ACTION_DRIVING_SCHOOLS = 28;
	public static final int ACTION_ADD_NEW_LOCATION = 29;
	public static final int ACTION_CONTACT = 30;
	public static final int ACTION_MY_ACCOUNT = 31;
	public static final int ACTION_NOTIFICATIONS = 32;
	public static final int ACTION_PROMOTIONS = 33;
	public static final int ACTION_TRAVEL_INSURANCE = 34;//asigurare Travel 
	public static final int ACTION_TERMS = 35;
	public static final int ACTION_FAVORITE_ADVERTS = 36;
	public static final int ACTION_FAVORITE_LOCATIONS = 37;
	public static final int ACTION_ALERTS = 38;//Checklist
	public static final int ACTION_ROLLING = 39;//Rolling
	public static final int ACTION_TRIP_JOURNEY = 40;
	public static final int ACTION_SERVICE_HISTORY = 41;//History
	public static final int ACTION_BRIDGE_TOLL = 42;//Taxa pod
	public static final int ACTION_VEHICLE_EVALUATION = 43;
	/**
	 * Sits outside the 1 to 43 sequence; its case in callAction reads locatieid and getTitle from
	 * the extra parameters.
	 */
	public static final int ACTION_SERVICE_IN_AREA = 1001;//Service in area
	
	/**
	 * In-memory copy of the pressed color, where 0 means not yet loaded. While it stays 0, for
	 * example after a process restart, getMenuItemPressedBgColor reads it from preferences.
	 */
	private static int MENU_ITEM_PRESSED_BG_COLOR = 0;
	
	private static void initRequest(Context context) {
		// Three retries and 20 second timeouts for both connect and read; the API key is sent both
		// as a header and as a parameter.
		request = new WebRequest(context)
		.setMaxRetries(3)
		.setReadTimeout(20000)
		.setConnectionTimeout(20000);
		request.addHeader("apikey", SollenoApi.apikey);
		request.addParam("apikey", SollenoApi.apikey);
		request.addParam("os", "Android");
		request.setRequestUrl(HOMEPAGE_URL);
	}
	
	public static void getMenuItems(int screenWidth, int screenHeight, Context context, WebRequest.WebRequestListener listener) {
		// Defaults are empty strings so the request still goes out if the package lookup fails; a
		// null versionName becomes the text "null" through string concatenation.
		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = "" + pInfo.versionName;
			versionCode = "" + pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must come before the addParam calls below, because it creates a fresh request that would
		// drop any parameters added earlier.
		initRequest(context);
		request.addParam("method", "menuItems");
		request.addParam("screen_width", screenWidth);
		request.addParam("screen_height", screenHeight);
		request.addParam("version_name", versionName);
		request.addParam("version_code", versionCode);
		// Returns at once; the response arrives through the listener, not as a return value.
		request.makeRequestAsync(listener);
	}
	
	/**
	 * Walks response, then data, then menu_items, and builds one item per array entry. It returns
	 * an empty list for null or empty input or when any level is missing. A missing or mistyped
	 * field in an entry throws and is caught below: entries parsed before it stay in the list, but
	 * the cache, color and icon steps after the loop are skipped.
	 */
	public static ArrayList<HomepageMenuItem> getMenuItemList(Context context, String jsonString, boolean forceDownloadIcons) {
		ArrayList<HomepageMenuItem> list = new ArrayList<HomepageMenuItem>();
		
		if(jsonString != null && jsonString.length() > 0) {
			try {
				JSONObject mainObj = new JSONObject(jsonString);
				if(mainObj.has("response")) {
					mainObj = mainObj.getJSONObject("response");
					if(mainObj.has("data")) {
						mainObj = mainObj.getJSONObject("data");
						if(mainObj.has("menu_items")) {
							JSONArray jsItems = mainObj.getJSONArray("menu_items");
							JSONObject jsItem;
							HomepageMenuItem menuItem;
							for(int i=0; i<jsItems.length(); i++) {
								jsItem = jsItems.getJSONObject(i);
								menuItem = new HomepageMenuItem();
								menuItem.menuType = jsItem.getInt("menu");
								menuItem.group = jsItem.getInt("group");
								menuItem.position = jsItem.getInt("position");
								menuItem.action = jsItem.getInt("action");
								menuItem.status = jsItem.getInt("status");
								menuItem.isNew = jsItem.getInt("is_new");
								menuItem.categoryID = jsItem.getInt("categoryID");
								menuItem.iconNormal = jsItem.getString("icon");
								menuItem.iconPressed = jsItem.getString("icon_pressed");
								menuItem.text = jsItem.getString("text");
								menuItem.message = jsItem.getString("message");
								menuItem.messageType = jsItem.getInt("messageType");
								
								if(menuItem.hasIconFiles(context) && forceDownloadIcons) {
								}
								list.add(menuItem);
							}
							// Saves the whole input string, and only after every entry parsed, so
							// a partly broken response never overwrites the cache.
							setLocalMenuItemList(context, jsonString);
						}
						// Color.parseColor throws on a malformed value such as "red-ish", and the
						// catch then also skips the archive download.
						if(mainObj.has("bg_color")) {
							setMenuItemPressedBgColor(context, mainObj.getString("bg_color"));
						}
						//download the icons archive
						if(forceDownloadIcons && mainObj.has("icons_archive_url")) {
							// Runs synchronously inside this call, so when forceDownloadIcons is
							// true the caller's thread does the network and disk work. Icons are
							// fetched only when the flag is set and the URL key is present.
							downloadIconArchive(context, mainObj.getString("icons_archive_url"), list);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same parsing, caching and color handling as getMenuItemList, but it never fetches the icon
	 * archive, so it touches only preferences and does no network I/O.
	 */
	public static ArrayList<HomepageMenuItem> getMenuItemList2(Context context, String jsonString) {
		ArrayList<HomepageMenuItem> list = new ArrayList<HomepageMenuItem>();
		
		if(jsonString != null && jsonString.length() > 0) {
			try {
				JSONObject mainObj = new JSONObject(jsonString);
				if(mainObj.has("response")) {
					mainObj = mainObj.getJSONObject("response");
					if(mainObj.has("data")) {
						mainObj = mainObj.getJSONObject("data");
						if(mainObj.has("menu_items")) {
							JSONArray jsItems = mainObj.getJSONArray("menu_items");
							JSONObject jsItem;
							HomepageMenuItem menuItem;
							for(int i=0; i<jsItems.length(); i++) {
								jsItem = jsItems.getJSONObject(i);
								menuItem = new HomepageMenuItem();
								menuItem.menuType = jsItem.getInt("menu");
								menuItem.group = jsItem.getInt("group");
								menuItem.position = jsItem.getInt("position");
								menuItem.action = jsItem.getInt("action");
								menuItem.status = jsItem.getInt("status");
								menuItem.isNew = jsItem.getInt("is_new");
								menuItem.categoryID = jsItem.getInt("categoryID");
								menuItem.iconNormal = jsItem.getString("icon");
								menuItem.iconPressed = jsItem.getString("icon_pressed");
								menuItem.text = jsItem.getString("text");
								menuItem.message = jsItem.getString("message");
								menuItem.messageType = jsItem.getInt("messageType");
								list.add(menuItem);
							}
							// Writes the input back even when it came from getLocalMenuItemList,
							// which leaves the cache unchanged.
							setLocalMenuItemList(context, jsonString);
						}
						if(mainObj.has("bg_color")) {
							setMenuItemPressedBgColor(context, mainObj.getString("bg_color"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Fetches one image, decodes it and re-encodes it as PNG into the app's private files
	 * directory. Errors are logged and swallowed, so callers get no signal of failure.
	 */
	public static void downloadIconFile(Context context, String fileUrl, String toPath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			Log.e(TAG, " *** downloading file = " + fileUrl + " *** start");
			// Only imgfile.getName() is used for writing below, so the output lands in the files
			// directory under the last path segment of toPath. The exists check at the end looks
			// at toPath itself.
			File imgfile = new File(toPath);
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode; the compress call then throws
			// and the catch logs it.
			Bitmap bm = BitmapFactory.decodeStream(is);

			fos = context.openFileOutput(imgfile.getName(), Context.MODE_PRIVATE);
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			byte[] byteArray = outstream.toByteArray();

			fos.write(byteArray);
			fos.close();
			Log.e(TAG, " *** downloading file = " + fileUrl + " *** finished");
			Log.e(TAG, " *** downloading file exists = " + imgfile.exists());
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, " *** downloading file exception = " + e.getLocalizedMessage());
		} finally {
			// Runs on both success and failure, so the streams and connection are released even
			// when decoding or writing throws.
			closeQuietly(fos);
			closeQuietly(is);
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Returns true only when the download completed and menuicons.zip exists; the extraction
	 * afterwards does not change the result. A null or empty URL returns false without touching
	 * any files.
	 */
	public static boolean downloadIconArchive(Context context, String fileUrl, ArrayList<HomepageMenuItem> itemsList) {
		Log.e(TAG, "Downloading archive " + fileUrl);
		boolean status = false;
		if(fileUrl != null && !fileUrl.equalsIgnoreCase("")) {
			//download
			File localArchive = new File(context.getFilesDir(), "menuicons.zip");
			URLConnection connection = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(fileUrl);
				connection = url.openConnection();
	            connection.connect();
	            connection.getContentLength();

	            // download the file
	            input = new BufferedInputStream(url.openStream());
	            // Overwrites any menuicons.zip left from a previous run.
	            output = new FileOutputStream(localArchive.getAbsolutePath());

	            // Copies in 1 KB chunks until read returns -1, writing each chunk with its actual
	            // count. For example, a 50,000 byte archive takes 49 reads of data: 48 full
	            // buffers and one of 848 bytes.
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                output.write(data, 0, count);
	            }
	            output.flush();
	            output.close();
	            input.close();
	            
	          //check file download
				if(localArchive.exists()) {
					status = true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				closeQuietly(output);
				closeQuietly(input);
				if(connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
			
			// The old menuitems directory is removed only after a successful download, so a failed
			// download leaves the previous icons in place.
			if(status) {
				//extract files
				File unzipDir = new File(context.getFilesDir(), "menuitems/");
				if(unzipDir.exists()) {
					// Clears the old icons so files dropped from the new archive do not linger.
					deleteRecursive(unzipDir);
				}
				unzipDir.mkdirs();
				Log.e(TAG, "IS DIR WRITABLE = " + unzipDir.canWrite());
				
				// Decompress is given the archive path and the target directory path; the zip is
				// deleted right after unzip returns.
				Decompress d = new Decompress(localArchive.getAbsolutePath(), unzipDir.getAbsolutePath());
				d.unzip();
				localArchive.delete();
			} else {
				Log.e(TAG, "ZIP NOT EXISTS");
			}
		}
		
		return status;
	}
	
	/**
	 * Stores the raw JSON. apply writes to disk asynchronously, but getLocalMenuItemList sees the
	 * new value at once.
	 */
	public static void setLocalMenuItemList(Context context, String jsonString) {
		getSharedPreferences(context).edit().putString(KEY_MENU_ITEM_LIST, jsonString).apply();
	}
	
	/**
	 * Returns an empty string when nothing is cached, which both parsers treat as no items.
	 */
	public static String getLocalMenuItemList(Context context) {
		return getSharedPreferences(context).getString(KEY_MENU_ITEM_LIST, "");
	}
	
	public static void setMenuItemPressedBgColor(Context context, String bgColor) {
		// Updates the in-memory value first, then persists it. For example, "#FF0000" parses to
		// 0xFFFF0000, which is -65536 as an int.
		MENU_ITEM_PRESSED_BG_COLOR = Color.parseColor(bgColor);
		getSharedPreferences(context).edit().putInt(KEY_MENU_ITEM_PRESSED_BG_COLOR, MENU_ITEM_PRESSED_BG_COLOR).apply();
	}
	
	public static int getMenuItemPressedBgColor(Context context) {
		// 0 doubles as the not-loaded marker, so a color that parses to 0, such as "#00000000",
		// triggers a preference read on every call and still returns 0.
		if(MENU_ITEM_PRESSED_BG_COLOR == 0) {
			MENU_ITEM_PRESSED_BG_COLOR = getSharedPreferences(context).getInt(KEY_MENU_ITEM_PRESSED_BG_COLOR, 0);
		}
		return MENU_ITEM_PRESSED_BG_COLOR;
	}
	
	public static SharedPreferences getSharedPreferences(Context context) {
		// One preferences file named after the package holds both the menu JSON and the color.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * A null item shows a toast. Message type 1 shows the item's message with OK, and type 2 shows
	 * it with Cancel and Update; in both cases the item's action is not run. Any other type goes
	 * straight to the dispatch by action id below.
	 */
	public static void callAction(final Context context, HomepageMenuItem menuItem, HashMap<String, String> aditionalParams) {
		if(menuItem != null) {
			//message type 1: info with OK, 2: info with Cancel/Update
			if(menuItem.messageType == 1 || menuItem.messageType == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(menuItem.message);
				if(menuItem.messageType == 1) {
					builder.setNeutralButton("OK", null);
				} else {
					builder.setNeutralButton("Cancel", null);
					builder.setNegativeButton("Update", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//open google play
							final String appPackageName = context.getPackageName();
						    try {
								// Tries the store app's market scheme first and falls back to the
								// web listing when no Activity handles that scheme.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
					});
				}
				builder.show();
			} else {
				callAction(context, menuItem.action, aditionalParams);
			}
		} else {
			Toast.makeText(context, "Actiune nedefinita.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps an action id to the Activity it launches. Unknown ids, including 14 to 28, show a toast
	 * that names the id.
	 */
	public static void callAction(Context context, int actionId, HashMap<String, String> aditionalParams) {
		if(aditionalParams == null) {
			// Replaced with an empty map so the containsKey checks below need no null test.
			aditionalParams = new HashMap<String, String>();
		}
		
		Intent nextActivity;
		switch(actionId) {
		case ACTION_HOME_SCREEN://1
			nextActivity = new Intent(context, SolleNoActivity.class);
			// CLEAR_TOP returns to an existing home Activity in the back stack by finishing the
			// Activities above it, instead of stacking a new copy.
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_SEARCH_AUTO://2
			nextActivity = new Intent(context, CautareAutoActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_SEARCH_AUTO_SAVED://3
			nextActivity = new Intent(context, CautariSalvateActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_ADD_ADVERT://4
			Preferences preferences = new Preferences(context);
			if (preferences.showPostAdSplash()) {
				PostAdSplashActivity_.intent(context).start();
			} else {
				nextActivity = new Intent(context, PublicaAnuntActivity.class);
				context.startActivity(nextActivity);
			}
			break;
			
		case ACTION_MY_CAR://5
				// Reuses the preferences variable declared in the previous case, since all cases
				// share the switch scope. The default vehicle is copied to the current one before
				// the screen opens; nothing changes when no default is set.
				preferences = new Preferences(context);
				if (preferences.getDefaultVehicleId() != null) {
					preferences.setCurrentVehicleId(preferences.getDefaultVehicleId());
				}
				MasinaMeaActivity_.intent(context).start();
			break;
			
		case ACTION_SERVICE_REQUEST://6
				NewRequestActivity_.intent(context).start();
			break;
			
		case ACTION_PAY_FINE://7
				PayFineSplashActivity_.intent(context).start();
			break;
			
		case ACTION_BUY_VIGNETTE://8
				RovinietaSplashActivity.startRovinietaOrSplash(context, null, null, 0L);
			break;
			
		case ACTION_BUY_RCA://9
				RCACarInfoActivity_.intent(context).start();
			break;
			
		case ACTION_ROAD_ASSISTANCE://10
				// Cleared before launch because this static flag keeps whatever value an earlier
				// flow set.
				RoadAssistanceOrderInfo.sourceScreenIsMyCar = false;
				RoadAssistanceSplashActivity_.intent(context).start();
			break;
			
		case ACTION_PAY_PARKING://11
				// Same default-to-current vehicle copy as ACTION_MY_CAR, done before the parking
				// flow starts.
				preferences = new Preferences(context);
				if (preferences.getDefaultVehicleId() != null) {
					preferences.setCurrentVehicleId(preferences.getDefaultVehicleId());
				}
				SmsSplashActivity.startRovinietaOrSplash(context, null, 0L);
			break;
			
		case ACTION_FINANCIAL_CALCULATOR://12
				CalculatorFinanciar_.intent(context).start();
			break;
			
		case ACTION_ENVIRONMENT_STAMP://13
			nextActivity = new Intent(context, CalculateTimbruActivity_.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_ADD_NEW_LOCATION://29
			nextActivity = new Intent(context, AdaugaLocatieActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_CONTACT://30
			nextActivity = new Intent(context, DespreActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_MY_ACCOUNT://31
			// A logged-in user goes to account editing; a missing or logged-out user goes to the
			// login options.
			if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn) {
				nextActivity = new Intent(context, EditAccountActivity_.class);
			} else {
				nextActivity = new Intent(context, LoginOptionsActivity_.class);
			}
			context.startActivity(nextActivity);
			break;
			
		case ACTION_NOTIFICATIONS://32
			nextActivity = new Intent(context, NotificariActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_PROMOTIONS://33
			nextActivity = new Intent(context, PromotiiActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_TRAVEL_INSURANCE://34
			nextActivity = new Intent(context, TravelInsuranceSplashActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_TERMS://35
			TermeniSiConditiiAccount_.intent(context).start();
			break;
			
		case ACTION_FAVORITE_ADVERTS://36
			nextActivity = new Intent(context, AutoSalvateActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_FAVORITE_LOCATIONS://37
			nextActivity = new Intent(context, AutoLocatiiSalvateActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_ALERTS://38
			// carID is declared here and reassigned in the next three cases, which share the
			// switch scope. It stays 0 when the key is missing or the text is not a number: "12"
			// gives 12 and "abc" gives 0.
			long carID = 0;
			if(aditionalParams.containsKey("carID")) {
				carID = getLong(aditionalParams.get("carID"));
			}
			ChecklistActivity_.intent(context)
			.carID(carID)
			.start();
			break;
		
		case ACTION_ROLLING://39
			carID = 0;
			if(aditionalParams.containsKey("carID")) {
				carID = getLong(aditionalParams.get("carID"));
			}
			KilometersUpdateActivity_.intent(context)
			.carID(carID)
			.start();
			break;
			
		case ACTION_TRIP_JOURNEY://40
			carID = 0;
			if(aditionalParams.containsKey("carID")) {
				carID = getLong(aditionalParams.get("carID"));
			}
			// Same carID, passed through this builder's masinaID setter.
			TravelBookActivity_.intent(context)
			.masinaID(carID)
			.start();
			break;
			
		case ACTION_SERVICE_HISTORY://41
			carID = 0;
			if(aditionalParams.containsKey("carID")) {
				carID = getLong(aditionalParams.get("carID"));
			}
			ServiceHistoryActivity_.intent(context)
			.carID(carID)
			.start();
			break;
			
		case ACTION_BRIDGE_TOLL://42
			nextActivity = new Intent(context, BridgeTollSplashActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_VEHICLE_EVALUATION://43
			nextActivity = new Intent(context, VehicleEvaluationSplashActivity.class);
			context.startActivity(nextActivity);
			break;
			
		case ACTION_SERVICE_IN_AREA://1001
			nextActivity = new Intent(context, ServiceInArea.class);
			// locatieid is passed as an int extra, 0 if it does not parse, and getTitle as a
			// string extra; each is left out when its key is absent.
			if(aditionalParams.containsKey("locatieid")) {
				nextActivity.putExtra("locatieid", getInt(aditionalParams.get("locatieid")));
			}
			if(aditionalParams.containsKey("getTitle")) {
				nextActivity.putExtra("getTitle", aditionalParams.get("getTitle"));
			}
			context.startActivity(nextActivity);
			break;
			
		default:
			Toast.makeText(context, "Actiune necunoscuta (" + actionId + ").", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Returns 0 for null, empty or non-numeric text or for values outside the long range, so
	 * callers cannot tell "0" from bad input.
	 */
	static long getLong(String txt) {
		long numericValue = 0;
		try {
			numericValue = Long.parseLong(txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numericValue;
	}
	
	/**
	 * Closes the stream and ignores any failure, so one failing close does not stop the cleanup
	 * steps after it.
	 */
	private static void closeQuietly(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Depth-first: children are deleted before their parent because File.delete fails on a
	 * non-empty directory. listFiles returns null for plain files, which ends the recursion.
	 */
	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if(children != null) {
			for(File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}
	
	/**
	 * Same as getLong but for int, so "3000000000", which is beyond the int range, yields 0.
	 */
	static int getInt(String txt) {
		int numericValue = 0;
		try {
			numericValue = Integer.parseInt(txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numericValue;
	}

}
