/*
 * Queries the vehicle endpoint at URLS.URLVehicle for ad listings and single ads, and turns each
 * JSON reply into Anunt objects. Each public start method clears the shared params list, adds a
 * "method" pair plus "argN" pairs for its non-null arguments, sends them through Request, and
 * parses the reply's "response" object only when its status is "ok". All four methods also store
 * the reply's banner, and the three list methods store the server's total item count and the
 * request URL. Callers read getBanner(), numberOfAnunturi and getSearchUrl() after a call returns
 * and before the next call overwrites them.
 */
package com.solleno.services;

import com.solleno.holders.ElementdinAnunt;
import com.solleno.holders.Fleet;
import com.solleno.holders.Image;
import com.solleno.serviceObjects.Anunt;
import com.solleno.serviceObjects.Banner;
import com.solleno.storage.URLS;
import com.solleno.utils.MyDialog;
import com.quaterio.solleno.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAnunturiService {
	/**
	 * Replaced by a new Request on every call, so it always refers to the most recent one.
	 */
	private Request myRequest;
	private BaseActivity activity;
	/**
	 * Created once and cleared at the start of each call, so every request sends only its own
	 * pairs.
	 */
	private List<NameValuePair> params;
	/**
	 * Service URL the last list search was sent to, as reported by Request.getServiceURL();
	 * startGetAnunturiById leaves it unchanged.
	 */
	private String searchUrl;
	/**
	 * Server total of matching ads (totalItemsCount), which can exceed the number of ads on the
	 * returned page; it keeps its previous value when a reply is not "ok" or fails before that key
	 * is read.
	 */
	public int numberOfAnunturi;
	/**
	 * Starts as an empty Banner; after a call it is an empty Banner for a non-"ok" reply and null
	 * for an "ok" reply whose "banner" is missing or not an object.
	 */
	private Banner banner = new Banner();
	

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public GetAnunturiService(BaseActivity baseActivity) {
		this.activity = baseActivity;
		params = new ArrayList<NameValuePair>();
	}

	/**
	 * Sends a "search" request and returns one page of ads. Returns null on a null response, a
	 * non-"ok" status, a total of zero, or any exception, which is caught below and reported.
	 */
	public ArrayList<Anunt> startGetAnunturi(String id_brand, String id_model,
			String price_min, String price_max, String year_min,
			String year_max, String km_min, String km_max, String fuel,
			String body, String country, String fleet, String fleet_id,
			String body2, String orderby, String order_dir, String offset,
			String count,String screenResolution, String countryOfOrigin) throws Exception {

		params.clear();
		// The server picks the operation from "method" and reads the filters by position, so each
		// argument must stay paired with its own argN key.
		params.add(new BasicNameValuePair("method", "search"));
		
		// A null argument leaves its key out entirely rather than sending an empty value, so that
		// filter stays unset on the server.
		if (id_brand != null)
			params.add(new BasicNameValuePair("arg1", id_brand));
		if (id_model != null)
			params.add(new BasicNameValuePair("arg2", id_model));
		if (price_min != null)
			params.add(new BasicNameValuePair("arg3", price_min));
		if (price_max != null)
			params.add(new BasicNameValuePair("arg4", price_max));
		if (year_min != null)
			params.add(new BasicNameValuePair("arg5", year_min));
		if (year_max != null)
			params.add(new BasicNameValuePair("arg6", year_max));
		if (km_min != null)
			params.add(new BasicNameValuePair("arg7", km_min));
		if (km_max != null)
			params.add(new BasicNameValuePair("arg8", km_max));
		if (fuel != null)
			params.add(new BasicNameValuePair("arg9", fuel));
		if (body != null)
			params.add(new BasicNameValuePair("arg10", body));
		if (country != null)
			params.add(new BasicNameValuePair("arg11", country));
		if (fleet != null)
			params.add(new BasicNameValuePair("arg12", fleet));
		if (fleet_id != null)
			params.add(new BasicNameValuePair("arg13", fleet_id));
		if (body2 != null)
			params.add(new BasicNameValuePair("arg14", body2));
		if (orderby != null)
			params.add(new BasicNameValuePair("arg15", orderby));
		if (order_dir != null)
			params.add(new BasicNameValuePair("arg16", order_dir));
		if (offset != null)
			params.add(new BasicNameValuePair("arg17", offset));
		if (count != null)
			params.add(new BasicNameValuePair("arg18", count));
		
		// A resolution adds two pairs, arg20 set to "1" and arg21 holding the resolution string; a
		// null resolution sends neither.
		if (screenResolution != null) {
			params.add(new BasicNameValuePair("arg20", "1"));
			params.add(new BasicNameValuePair("arg21", screenResolution));
		}
		if (countryOfOrigin != null)
			params.add(new BasicNameValuePair("arg28", countryOfOrigin));

		String URL = URLS.URLVehicle;
		try {
			myRequest = new Request(activity, URL, params, true);
			// A null body skips all parsing, and the method returns null without showing a dialog.
			String response = myRequest.getResponse();
			// Stored before the reply is parsed, so the URL is kept even when parsing later fails.
			setSearchUrl(myRequest.getServiceURL());
			// Reset only once the request has returned, so a non-"ok" reply leaves an empty Banner
			// rather than the previous call's banner; if Request throws first, the old banner
			// stays.
			banner = new Banner();
			
			if (response != null) {
				ArrayList<Anunt> anunturi = new ArrayList<Anunt>();
				String jAnunturi = response;
				// Expected shape is {"response": {"status", "message", "banner", "data":
				// {"totalItemsCount", "items": [...]}}}; a missing "response" object throws and
				// lands in the outer catch.
				JSONObject getAnunturi = new JSONObject(jAnunturi);
				JSONObject raspuns = getAnunturi.getJSONObject("response");
				
				// A missing status reads as "NO STATUS" and falls to the else branch, which shows
				// the server's message or "Request failed".
				if (raspuns.optString("status", "NO STATUS").equals("ok")) {
					// The banner has its own catch, so a missing or malformed banner only sets the
					// field to null and item parsing still goes ahead.
					try {
						JSONObject bannerObject = raspuns.getJSONObject("banner");
						banner = new  Banner();
						banner.setContent(bannerObject.optString("content", null));
						banner.setId(bannerObject.optString("id", null));
						banner.setType(bannerObject.optString("type", null));
					} catch (Exception e) {
						banner = null;
					}
					
					
					JSONObject data = raspuns.getJSONObject("data");
					// getInt throws when "data" or "totalItemsCount" is missing or not numeric,
					// which sends control to the outer catch.
					int numberofanuturi = data.getInt("totalItemsCount");
					numberOfAnunturi = numberofanuturi;
					// The count is the server total, not the page size: with a total of 120 and a
					// page of 20 items, numberOfAnunturi becomes 120 and 20 ads are returned.
					if(numberofanuturi > 0){
						JSONArray item = data.getJSONArray("items");
	
						for (int i = 0; i < item.length(); i++) {
	
							Anunt anunt = new Anunt();
							anunt.setId(item.getJSONObject(i).optString("id", null));
							anunt.setTitle(item.getJSONObject(i).optString("title", null));
							anunt.setDescription(item.getJSONObject(i).optString("description",null));
							anunt.setPrice(item.getJSONObject(i).optString("price", null));
							Image image = new Image();
							// Only the first entry of each item's "image" array becomes the ad's
							// image; if that array is missing or empty, the exception discards the
							// whole page through the outer catch.
							image.setSize(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("size",null));
							image.setUrl(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("url",null));
							anunt.setImage(image);
							anunt.setYear(item.getJSONObject(i).optString("year", null));
							// add_date defaults to an empty string, while most other fields
							// default to null and id_tara defaults to "1".
							anunt.setAdd_date(item.getJSONObject(i).optString("add_date", ""));
							anunt.setKm(item.getJSONObject(i).optString("km", null));
							anunt.setCountry_id(item.getJSONObject(i).optString("county_id",null));
							anunt.setFuel(item.getJSONObject(i).optString("fuel", null));
							anunt.setBody(item.getJSONObject(i).optString("body", null));
							anunt.setPower(item.getJSONObject(i).optString("power", null));
							anunt.setCountryOfOrigin(item.getJSONObject(i).optString("id_tara", "1"));
							anunturi.add(anunt);
						}
						return anunturi;
					}
				} else {
					MyDialog.showMessage(activity, raspuns.optString("message","Request failed"));
				}
			}
		} catch (Exception e) {
			// Any exception after the parameters are built, from the network or the JSON, is
			// reported with a generic dialog and becomes a null result instead of propagating.
			MyDialog.showMessage(activity, "Request failed");
		}
		return null;
	}
	/**
	 * Builds the same request as startGetAnunturi and parses the reply the same way, adding six
	 * filters sent as arg22 to arg27 between the resolution pair and arg28; its null results,
	 * dialogs and exception handling match that method.
	 */
	public ArrayList<Anunt> startGetAnunturiMoreData(String id_brand, String id_model,
			String price_min, String price_max, String year_min,
			String year_max, String km_min, String km_max, String fuel,
			String body, String country, String fleet, String fleet_id,
			String body2, String orderby, String order_dir, String offset,
			String count,String screenResolution, String cilindree_min,String cilindree_max,
			String transmisie,String numar_usi, String culoare,String stare_inmatriculare, String countryOfOrigin) throws Exception {
		params.clear();

		params.add(new BasicNameValuePair("method", "search"));
		
		if (id_brand != null)
			params.add(new BasicNameValuePair("arg1", id_brand));
		if (id_model != null)
			params.add(new BasicNameValuePair("arg2", id_model));
		if (price_min != null)
			params.add(new BasicNameValuePair("arg3", price_min));
		if (price_max != null)
			params.add(new BasicNameValuePair("arg4", price_max));
		if (year_min != null)
			params.add(new BasicNameValuePair("arg5", year_min));
		if (year_max != null)
			params.add(new BasicNameValuePair("arg6", year_max));
		if (km_min != null)
			params.add(new BasicNameValuePair("arg7", km_min));
		if (km_max != null)
			params.add(new BasicNameValuePair("arg8", km_max));
		if (fuel != null)
			params.add(new BasicNameValuePair("arg9", fuel));
		if (body != null)
			params.add(new BasicNameValuePair("arg10", body));
		if (country != null)
			params.add(new BasicNameValuePair("arg11", country));
		if (fleet != null)
			params.add(new BasicNameValuePair("arg12", fleet));
		if (fleet_id != null)
			params.add(new BasicNameValuePair("arg13", fleet_id));
		if (body2 != null)
			params.add(new BasicNameValuePair("arg14", body2));
		if (orderby != null)
			params.add(new BasicNameValuePair("arg15", orderby));
		if (order_dir != null)
			params.add(new BasicNameValuePair("arg16", order_dir));
		if (offset != null)
			params.add(new BasicNameValuePair("arg17", offset));
		if (count != null)
			params.add(new BasicNameValuePair("arg18", count));
		
		if (screenResolution != null) {
			params.add(new BasicNameValuePair("arg20", "1"));
			params.add(new BasicNameValuePair("arg21", screenResolution));
		}
		if (cilindree_min != null)
			params.add(new BasicNameValuePair("arg22", cilindree_min));
		if (cilindree_max != null)
			params.add(new BasicNameValuePair("arg23", cilindree_max));
		if (transmisie != null)
			params.add(new BasicNameValuePair("arg24", transmisie));
		if (numar_usi != null)
			params.add(new BasicNameValuePair("arg25", numar_usi));
		if (culoare != null)
			params.add(new BasicNameValuePair("arg26", culoare));
		if (stare_inmatriculare != null)
			params.add(new BasicNameValuePair("arg27", stare_inmatriculare));
		if (countryOfOrigin != null)
			params.add(new BasicNameValuePair("arg28", countryOfOrigin));

		String URL = URLS.URLVehicle;
		try {
			myRequest = new Request(activity, URL, params, true);
			String response = myRequest.getResponse();
			// As in startGetAnunturi, the URL is stored before parsing and the banner is reset
			// only after the request returns.
			setSearchUrl(myRequest.getServiceURL());
			banner = new Banner();
			
			if (response != null) {
				ArrayList<Anunt> anunturi = new ArrayList<Anunt>();
				String jAnunturi = response;
				JSONObject getAnunturi = new JSONObject(jAnunturi);
				JSONObject raspuns = getAnunturi.getJSONObject("response");
				
				if (raspuns.optString("status", "NO STATUS").equals("ok")) {
					try {
						JSONObject bannerObject = raspuns.getJSONObject("banner");
						banner = new  Banner();
						banner.setContent(bannerObject.optString("content", null));
						banner.setId(bannerObject.optString("id", null));
						banner.setType(bannerObject.optString("type", null));
					} catch (Exception e) {
						banner = null;
					}
					
					
					JSONObject data = raspuns.getJSONObject("data");
					int numberofanuturi = data.getInt("totalItemsCount");
					numberOfAnunturi = numberofanuturi;
					// A total of zero returns null here, whereas startGetAnunturiByBudget returns
					// an empty list.
					if(numberofanuturi > 0){
						JSONArray item = data.getJSONArray("items");
	
						for (int i = 0; i < item.length(); i++) {
	
							Anunt anunt = new Anunt();
							anunt.setId(item.getJSONObject(i).optString("id", null));
							anunt.setTitle(item.getJSONObject(i).optString("title", null));
							anunt.setDescription(item.getJSONObject(i).optString("description",null));
							anunt.setPrice(item.getJSONObject(i).optString("price", null));
							Image image = new Image();
							image.setSize(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("size",null));
							image.setUrl(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("url",null));
							anunt.setImage(image);
							anunt.setYear(item.getJSONObject(i).optString("year", null));
							anunt.setAdd_date(item.getJSONObject(i).optString("add_date", ""));
							anunt.setKm(item.getJSONObject(i).optString("km", null));
							anunt.setCountry_id(item.getJSONObject(i).optString("county_id",null));
							anunt.setFuel(item.getJSONObject(i).optString("fuel", null));
							anunt.setBody(item.getJSONObject(i).optString("body", null));
							anunt.setPower(item.getJSONObject(i).optString("power", null));
							anunt.setCountryOfOrigin(item.getJSONObject(i).optString("id_tara", "1"));
							anunturi.add(anunt);
						}
						return anunturi;
					}
				} else {
					MyDialog.showMessage(activity, raspuns.optString("message","Request failed"));
				}
			}
		} catch (Exception e) {
			// Network or JSON failures end here with a generic dialog and a null result.
			MyDialog.showMessage(activity, "Request failed");
		}
		return null;
	}

	
	/**
	 * Runs the "searchByBudget" operation with five positional arguments and parses the same list
	 * shape as the search methods, but it has no catch, so network and JSON failures propagate to
	 * the caller. add_date and power are not read for these ads.
	 */
	public ArrayList<Anunt> startGetAnunturiByBudget(String buget,
			String caroserie,String tip_sort,String offset,String count) throws Exception {

		params.clear();
		params.add(new BasicNameValuePair("method", "searchByBudget"));
		
		if (buget != null)
			params.add(new BasicNameValuePair("arg1", buget));
		if (caroserie != null)
			params.add(new BasicNameValuePair("arg2", caroserie));
		if (tip_sort != null)
			params.add(new BasicNameValuePair("arg3", tip_sort));
		if (offset != null)
			params.add(new BasicNameValuePair("arg4", offset));
		if (count != null)
			params.add(new BasicNameValuePair("arg5", count));

		String URL = URLS.URLVehicle;
			myRequest = new Request(activity, URL, params, true);
			String response = myRequest.getResponse();
			// The URL is recorded before parsing, so it reflects this request even if the body
			// then fails to parse.
			setSearchUrl(myRequest.getServiceURL());
			
			if (response != null) {
				ArrayList<Anunt> anunturi = new ArrayList<Anunt>();
				String jAnunturi = response;
				JSONObject getAnunturi = new JSONObject(jAnunturi);
				JSONObject raspuns = getAnunturi.getJSONObject("response");
				// The banner is reset only after the body parses as JSON, so a malformed body
				// throws out of the method and leaves the previous call's banner in place.
				banner = new Banner();
				
				if (raspuns.optString("status", "NO STATUS").equals("ok")) {
					
					try {
						JSONObject bannerObject = raspuns.getJSONObject("banner");
						banner = new  Banner();
						banner.setContent(bannerObject.optString("content", null));
						banner.setId(bannerObject.optString("id", null));
						banner.setType(bannerObject.optString("type", null));
					} catch (Exception e) {
						banner = null;
					}
					
					
					JSONObject data = raspuns.getJSONObject("data");
					int numberofanuturi = data.getInt("totalItemsCount");
					numberOfAnunturi = numberofanuturi;
					// Reads totalItemsCount a second time; the value is the same one just stored
					// in numberOfAnunturi.
					if(data.getInt("totalItemsCount")>0){
						JSONArray item = data.getJSONArray("items");
	
						for (int i = 0; i < item.length(); i++) {
	
							Anunt anunt = new Anunt();
							anunt.setId(item.getJSONObject(i).optString("id", null));
							anunt.setTitle(item.getJSONObject(i).optString("title", null));
							anunt.setDescription(item.getJSONObject(i).optString("description",null));
							anunt.setPrice(item.getJSONObject(i).optString("price", null));
							Image image = new Image();
							image.setSize(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("size",null));
							image.setUrl(item.getJSONObject(i).getJSONArray("image").getJSONObject(0).optString("url",null));
							anunt.setImage(image);
							anunt.setYear(item.getJSONObject(i).optString("year", null));
							anunt.setKm(item.getJSONObject(i).optString("km", null));
							anunt.setCountry_id(item.getJSONObject(i).optString("county_id",null));
							anunt.setFuel(item.getJSONObject(i).optString("fuel", null));
							anunt.setBody(item.getJSONObject(i).optString("body", null));
							anunt.setCountryOfOrigin(item.getJSONObject(i).optString("id_tara", "1"));
							anunturi.add(anunt);
						}
					}
					// Returned whenever the status is "ok", so a total of zero yields an empty
					// list rather than null.
					return anunturi;
				
				} else {
					MyDialog.showMessage(activity, raspuns.optString("message","Request failed"));
				}
			}
		// Reached for a null body, which returns null without a dialog, or after a non-"ok" reply
		// has been reported.
		return null;
	}

	/**
	 * Fetches one ad with "getAdById" and builds a detailed Anunt with its gallery, seller
	 * contact, fleet, features and accessories. The resolution pair (arg2 set to "1", arg3 the
	 * resolution) is sent only together with a non-null id. Exceptions are not caught, and
	 * searchUrl and numberOfAnunturi keep their previous values.
	 */
	public Anunt startGetAnunturiById(String id_ad,String screenResolution)throws Exception {

		params.clear();
		params.add(new BasicNameValuePair("method", "getAdById"));

		if (id_ad != null){
			params.add(new BasicNameValuePair("arg1", id_ad));
			if (screenResolution != null) {
				params.add(new BasicNameValuePair("arg2", "1"));
				params.add(new BasicNameValuePair("arg3", screenResolution));
			}
		}
		String URL = URLS.URLVehicle;
			myRequest = new Request(activity, URL, params, true);
			String response = myRequest.getResponse();
			if (response != null) {
				Anunt anunt = new Anunt();
				String jAnunt = response;
				JSONObject getAnunt = new JSONObject(jAnunt);
				banner = new Banner();
				JSONObject raspuns = getAnunt.getJSONObject("response");
				// optString with no default yields an empty string for a missing status, which
				// counts as a failure.
				if (raspuns.optString("status").equals("ok")) {
					
					try {
						JSONObject bannerObject = raspuns.getJSONObject("banner");
						banner = new  Banner();
						banner.setContent(bannerObject.optString("content", null));
						banner.setId(bannerObject.optString("id", null));
						banner.setType(bannerObject.optString("type", null));
					} catch (Exception e) {
						banner = null;
					}
					
					
					// Here "data" is a single ad object, not the paged wrapper with
					// totalItemsCount and items used by the list methods.
					JSONObject item = raspuns.getJSONObject("data");

					anunt.setId(item.optString("id", null));
					anunt.setTitle(item.optString("title", null));
					anunt.setDescription(item.optString("description", null));
					anunt.setPrice(item.optString("price", null));
					// taxa_mediu falls back to an empty string when absent, unlike the null
					// defaults around it.
					anunt.setTaxaMediu(item.optString("taxa_mediu"));
					anunt.setCountryOfOrigin(item.optString("id_tara", "1"));
					Image image = new Image();
					image.setSize(item.getJSONArray("image").getJSONObject(0)
							.optString("size", null));
					image.setUrl(item.getJSONArray("image").getJSONObject(0)
							.optString("url", null));
					anunt.setImage(image);
					// Each gallery entry becomes a list of Image variants. An entry given as a
					// plain object instead of an array becomes a one-element list, so a successful
					// parse yields one list per entry.
					ArrayList<ArrayList<Image>> images = new ArrayList<ArrayList<Image>>();
					JSONArray JSONimages = item.getJSONArray("images");
					for (int i = 0; i < JSONimages.length(); i++) {
						ArrayList<Image> setImagini = new ArrayList<Image>();
						// getJSONArray throws when the entry is an object, and that throw is how
						// the catch below picks the single-image form; if the entry is neither
						// form, the catch's own getJSONObject throws out of the method.
						try {
							JSONArray perecheDeImagini = JSONimages
									.getJSONArray(i);
							for (int j = 0; j < perecheDeImagini.length(); j++) {
								JSONObject imagesss = perecheDeImagini
										.getJSONObject(j);
								Image img = new Image();
								img.setSize(imagesss.optString("size", null));
								img.setUrl(imagesss.optString("url", null));
								setImagini.add(img);
							}
							images.add(setImagini);

						} catch (Exception e) {
							// entry is a single image object instead of an array of sizes
							JSONObject perecheDeImagini = JSONimages
									.getJSONObject(i);
								Image img = new Image();
								img.setSize(perecheDeImagini.optString("size", null));
								img.setUrl(perecheDeImagini.optString("url", null));
								setImagini.add(img);
								images.add(setImagini);
						}

					}
					anunt.setImages(images);
					anunt.setYear(item.optString("year", null));
					anunt.setKm(item.optString("km", null));
					anunt.setCountry_id(item.optString("county_id", null));
					anunt.setName(item.optString("name", null));
					anunt.setPhone(item.optString("phone", null));
					anunt.setEmail(item.optString("email", null));
					anunt.setFuel(item.optString("fuel", null));
					anunt.setLeasing(item.optString("leasing", null));
					anunt.setIs_fleet(item.optString("is_fleet", null));
					
					// fleet_info is read from the response next to "data", not from the ad itself,
					// and is optional; without it the ad's fleet is not set.
					JSONObject fleet = raspuns.optJSONObject("fleet_info");
					if (fleet != null) {
						Fleet flt = new Fleet();
						flt.setId(fleet.optString("id", null));
						flt.setName(fleet.optString("name", null));
						flt.setAddress(fleet.optString("address", null));
						flt.setLatitude(fleet.optString("latitude", null));
						flt.setLongitude(fleet.optString("longitude", null));
						flt.setImage(fleet.optString("image", null));
						anunt.setFleet(flt);
					}
					
					ArrayList<ElementdinAnunt> features = new ArrayList<ElementdinAnunt>();
					// features and accessories are required arrays: getJSONArray throws when
					// either is missing, and the exception leaves the method.
					JSONArray Jfeatured = item.getJSONArray("features");
					for (int i = 0; i < Jfeatured.length(); i++) {
						JSONObject Jelement = Jfeatured.optJSONObject(i);
						ElementdinAnunt element = new ElementdinAnunt(
								Jelement.optString("name", null),
								Jelement.optString("value", null));
						features.add(element);
					}
					anunt.setFeatures(features);
					ArrayList<String> accesories = new ArrayList<String>();
					JSONArray jAccesories =  item.getJSONArray("accessories");
					for (int i= 0; i<jAccesories.length() ; i++){
						accesories.add(jAccesories.optString(i, null));
					}
					anunt.setAccessories(accesories);
					anunt.setCar_registration(item.optString("car_registration", null));
					anunt.setTehnical_condition(item.optString("technical_condition", null));
					anunt.setNegotiable_price(item.optString("negotiable_price", null));
					anunt.setFirst_registration(item.optString("first_registration", null));
					anunt.setCountryOfOrigin(item.optString("id_tara", "1"));
				
					return anunt;
				} else {
					MyDialog.showMessage(activity, raspuns.optString("message","Request failed"));
				}
			}
		// A null body ends here and returns null without a dialog.
		return null;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

}
