/*
 * Builds request parameters for location queries, sends them with Request and turns the JSON
 * replies into lists of LocatieDinCategorie, CategoriiDeLocatii or ServiciiDefinite, or into a
 * single LocatieDetalii. Each public query method first replaces the shared params field with a
 * fresh list. That list holds a "method" name and the optional "argN" values. The method then
 * calls one of the start* parsers, which reads params, so one instance must not run two queries at
 * once. Every reply is read as an object whose "response" holds "status", and also "data" when the
 * status is "ok". The list and detail parsers also refresh the banner field from an optional
 * "banner" object, which callers read through getBanner after the call.
 */
package com.solleno.services;

import com.solleno.holders.Product;
import com.solleno.holders.Service;
import com.solleno.serviceObjects.Banner;
import com.solleno.serviceObjects.CategoriiDeLocatii;
import com.solleno.serviceObjects.Comentarii;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.serviceObjects.ServiciiDefinite;
import com.solleno.storage.URLS;
import com.solleno.utils.MyDialog;
import com.quaterio.solleno.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocatiiService {

	/**
	 * Overwritten by every query method and read by the start* method it calls; calling a start*
	 * method directly reuses the parameters of the previous query.
	 */
	private List<NameValuePair> params;
	BaseActivity activity;
	private Request myRequest;
	/**
	 * Starts as an empty Banner. After location list and detail requests it holds the parsed
	 * banner, or null when the reply has no usable "banner" object.
	 */
	private Banner banner = new Banner();
	
	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public GetLocatiiService(BaseActivity context){
		this.activity = context;
	}
	
	/**
	 * Sends method getLocations with arg1..arg4 taken from the non-null arguments. A null argument
	 * is left out entirely, not sent empty: for example ("5", null, "0", "20") sends arg1=5,
	 * arg3=0 and arg4=20, and no arg2.
	 */
	public ArrayList<LocatieDinCategorie> getLocatiiByCategorieID(String idCategorie, String timestamp, String offset, String count) throws Exception{
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getLocations"));
		
		if(idCategorie!=null){
			params.add(new BasicNameValuePair("arg1", idCategorie));
		}
		if(timestamp!=null){
			params.add(new BasicNameValuePair("arg2", timestamp));
		}
		if(offset!=null){
			params.add(new BasicNameValuePair("arg3", offset));
		}
		if(count!=null){
			params.add(new BasicNameValuePair("arg4", count));
		}
		
		// Passes on whatever the parser yields: null for no response, an empty list for a non-ok
		// status, or the parsed locations.
		return startGetLocatiiDinCategorie(activity);
	}
	
	/**
	 * Sends method search with the text as arg1 and the coordinates as arg5 and arg6, which are
	 * added even when null. Only the device token is optional, as arg7. Parsing is shared with the
	 * category listing.
	 */
	public ArrayList<LocatieDinCategorie> searchLocatiiByString(String input, String latitudine, String longitudine, String device_token) throws Exception{
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "search"));
		
		
		params.add(new BasicNameValuePair("arg1", input));
		params.add(new BasicNameValuePair("arg5", latitudine));
		params.add(new BasicNameValuePair("arg6", longitudine));
		
		if(device_token!=null){
			params.add(new BasicNameValuePair("arg7", device_token));
		}
		
		return startGetLocatiiDinCategorie(activity);
	}
	
	/**
	 * Uses the same getLocations method, but here arg2 and arg3 carry latitude and longitude
	 * rather than a timestamp and offset, and arg9 and arg10 carry paging. Each null argument is
	 * omitted.
	 */
	public ArrayList<LocatieDinCategorie> getLocatiiByLocalisastion(String idCategorie, String latitude, String longitude, String raza, 
															String numarDolar, String numarStele, String promotii, String ordonare, 
															String offset, String limit, String like_in_titlu, String ascDsc, 
															String screenResolution, String device_token, Boolean deschis_acum) throws Exception{
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getLocations"));
		
		if(idCategorie!=null){
			params.add(new BasicNameValuePair("arg1", idCategorie));
		}
		if(latitude!=null){
			params.add(new BasicNameValuePair("arg2", latitude));
		}
		if(longitude!=null){
			params.add(new BasicNameValuePair("arg3", longitude));
		}
		if(raza!=null){
			params.add(new BasicNameValuePair("arg4", raza));
		}
		if(numarDolar!=null){
			params.add(new BasicNameValuePair("arg5", numarDolar));
		}
		if(numarStele!=null){
			params.add(new BasicNameValuePair("arg6", numarStele));
		}
		if(promotii!=null){
			params.add(new BasicNameValuePair("arg7", promotii));
		}
		if(ordonare!=null){
			params.add(new BasicNameValuePair("arg8", ordonare));
		}
		if(offset!=null){
			params.add(new BasicNameValuePair("arg9", offset));
		}
		if(limit!=null){
			params.add(new BasicNameValuePair("arg10", limit));
		}
		if(like_in_titlu != null){
			params.add(new BasicNameValuePair("arg11", like_in_titlu));
		}
		if(ascDsc != null){
			params.add(new BasicNameValuePair("arg12", ascDsc));
		}
		// A non-null resolution adds two entries: arg13 fixed to "1" and arg14 holding the
		// resolution itself.
		if(screenResolution != null){
			params.add(new BasicNameValuePair("arg13", "1"));
		}
		if(screenResolution != null){
			params.add(new BasicNameValuePair("arg14", screenResolution));
		}
		if(device_token != null){
			params.add(new BasicNameValuePair("arg15", device_token));
		}
		// Null and false both leave arg16 out; only true sends arg16=1.
		if(deschis_acum != null && deschis_acum){
			params.add(new BasicNameValuePair("arg16", "1"));
		}
		
		return startGetLocatiiDinCategorie(activity);
	}
	
	
	
	/**
	 * Returns null when there is no response, or when the status is not ok (the latter after
	 * showing the server message).
	 */
	public ArrayList<CategoriiDeLocatii> getCategoriiLocatii() throws Exception{
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getCategories"));
		
		
		ArrayList<CategoriiDeLocatii> lcarray = startGetCategoriiLocatii(activity);
		return lcarray;
	}
	
	/**
	 * The resolution pair, arg2="1" and arg3, is sent only together with an id; with a null id the
	 * request carries only the method name.
	 */
	public LocatieDetalii getLocatieById(String id_location, String screenResolution) throws Exception{
		
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "getLocationById"));
		if(id_location!=null){
			params.add(new BasicNameValuePair("arg1", id_location));
			if(screenResolution!= null){
				params.add(new BasicNameValuePair("arg2", "1"));
				params.add(new BasicNameValuePair("arg3", screenResolution));
			}
		}
		
		
		return startLocatie(activity);
	}
	
	/**
	 * Unlike the other queries, this one posts to URLS.URLServices and parses the reply inline.
	 * Returns null on a null response, and also on a non-ok status after passing the server's
	 * "message" (or "Request failed") to MyDialog.showMessage.
	 */
	public ArrayList<ServiciiDefinite> getServiciiDefinitePeServer() throws Exception{
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "getServices"));
		String URL = URLS.URLServices;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		
		if(response!=null){
			ArrayList<ServiciiDefinite> list = new ArrayList<ServiciiDefinite>();
			
			String jServiciiDefinite = response;
			JSONObject getServiciiDefinite = new JSONObject(jServiciiDefinite);
			raspuns = getServiciiDefinite.getJSONObject("response");
			if(raspuns.optString("status").equals("ok")){
				
				JSONArray item = raspuns.getJSONArray("data");
				
				for(int i=0;i<item.length();i++){
					ServiciiDefinite serv = new ServiciiDefinite();
					// A missing id becomes null, while missing title and icon fields become empty
					// strings, because optString without a default returns "".
					serv.setId(item.getJSONObject(i).optString("id", null));
					serv.setTitle(item.getJSONObject(i).optString("title"));
					serv.setIcon(item.getJSONObject(i).optString("icon"));
					serv.setIcon_small(item.getJSONObject(i).optString("icon_small"));
					list.add(serv);
				}
				return list;
			}
			else{
				MyDialog.showMessage(activity, raspuns.optString("message", "Request failed"));
			}
		}
		return null;
	}
	
	/**
	 * Sends params to URLS.URLLocatii and parses the location list. It returns null when Request
	 * gives no response. It returns an empty list when the status is missing or not "ok", and
	 * unlike the other parsers it shows no message here. Otherwise it returns one
	 * LocatieDinCategorie per entry of "data". In the null and non-ok cases the banner field is
	 * left untouched.
	 */
	public ArrayList<LocatieDinCategorie> startGetLocatiiDinCategorie(BaseActivity activity) throws Exception{
	
		ArrayList<LocatieDinCategorie> list = null;
		
		String URL = URLS.URLLocatii;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		LocatieDinCategorie locatie;
		
		if(response!=null){
			list = new ArrayList<LocatieDinCategorie>();
			
			String jCaroserii = response;
			JSONObject getCaroserii = new JSONObject(jCaroserii);
			raspuns = getCaroserii.getJSONObject("response");
			// A missing status reads as "NO STATUS" and so takes the empty-list branch.
			if(raspuns.optString("status", "NO STATUS").equals("ok")){
				// Any failure reading "banner" (absent, or not an object) sets banner to null, so
				// getBanner then returns null rather than a stale banner.
				try{
					banner = new Banner();
					banner.setId(raspuns.getJSONObject("banner").optString("id", null));
					banner.setType(raspuns.getJSONObject("banner").optString("type", null));
					banner.setContent(raspuns.getJSONObject("banner").optString("content", null));
				}catch(Exception ex){
					banner = null;
				}
				try{
					// "data" as an object with "totalItemsCount" and "items"; throws otherwise
					JSONObject data = raspuns.getJSONObject("data");
					// The value is not kept. Reading it only makes this block throw when the count
					// is absent, which sends parsing to the array fallback below.
					data.getString("totalItemsCount");
					JSONArray item = data.getJSONArray("items");
					for(int i=0;i<item.length();i++){
						locatie = new LocatieDinCategorie();
						locatie.setId(item.getJSONObject(i).optString("id", null));
						locatie.setId_location_category(item.getJSONObject(i).optString("id_location_category", null));
						locatie.setTitle(item.getJSONObject(i).optString("title", null));
						locatie.setImage(item.getJSONObject(i).optString("image", null));
						locatie.setLatitude(item.getJSONObject(i).optString("latitude", null));
						locatie.setLongitude(item.getJSONObject(i).optString("longitude", null));
						locatie.setAddress(item.getJSONObject(i).optString("address", null));
						locatie.setCategory_title(item.getJSONObject(i).optString("category_title", null));
						// Numeric fields default to 0 when absent or not numeric; text fields
						// default to null.
						locatie.setDisplay_image_v2(item.getJSONObject(i).optInt("display_image_v2", 0));
						locatie.setDistance(item.getJSONObject(i).optString("distance", null));
						locatie.setRating(item.getJSONObject(i).optString("rating", null));
						locatie.setRating_pret(item.getJSONObject(i).optDouble("rating_pret", 0));
						locatie.setTotal_comentarii(item.getJSONObject(i).optString("total_comentarii", null));
						locatie.setPromovat(item.getJSONObject(i).optString("promovat", null));
						locatie.setHas_promotion(item.getJSONObject(i).optInt("has_promotion", 0));
						locatie.setPromotion_title(item.getJSONObject(i).optString("promotion_title", null));
						list.add(locatie);
					}
				
				}catch(Exception ex){
					
					// The banner is parsed again with the same null-on-failure rule, so it ends
					// with the same result as the first attempt.
					try{
						banner = new Banner();
						banner.setId(raspuns.getJSONObject("banner").optString("id", null));
						banner.setType(raspuns.getJSONObject("banner").optString("type", null));
						banner.setContent(raspuns.getJSONObject("banner").optString("content", null));
					}catch(Exception ex2){
						banner = null;
					}
					
					// "data" as a plain array of locations
					JSONArray item = raspuns.getJSONArray("data");
					// The list is still empty when this loop starts, because when "data" is an
					// array the first attempt failed at getJSONObject("data") before adding
					// anything. If "data" is instead an object whose items could not be read,
					// getJSONArray above throws and the exception leaves the method.
					for(int i=0;i<item.length();i++){
						locatie = new LocatieDinCategorie();
						locatie.setId(item.getJSONObject(i).optString("id", null));
						locatie.setTitle(item.getJSONObject(i).optString("title", null));
						locatie.setId_location_category(item.getJSONObject(i).optString("id_location_category", null));
						locatie.setImage(item.getJSONObject(i).optString("image", null));
						locatie.setLatitude(item.getJSONObject(i).optString("latitude", null));
						locatie.setLongitude(item.getJSONObject(i).optString("longitude", null));
						locatie.setAddress(item.getJSONObject(i).optString("address", null));
						locatie.setCategory_title(item.getJSONObject(i).optString("category_title", null));
						locatie.setDistance(item.getJSONObject(i).optString("distance", null));
						locatie.setDisplay_image_v2(item.getJSONObject(i).optInt("display_image_v2", 0));
						locatie.setRating(item.getJSONObject(i).optString("rating", null));
						locatie.setRating_pret(item.getJSONObject(i).optDouble("rating_pret", 0));
						locatie.setTotal_comentarii(item.getJSONObject(i).optString("total_comentarii", null));
						locatie.setPromovat(item.getJSONObject(i).optString("promovat", null));
						locatie.setHas_promotion(item.getJSONObject(i).optInt("has_promotion", 0));
						locatie.setPromotion_title(item.getJSONObject(i).optString("promotion_title", null));
						list.add(locatie);
					}
				
				}
			}else{
				list = new ArrayList<LocatieDinCategorie>();
			}
		}
		return list;
	}
	
	/**
	 * Follows the same request path as the location list but for categories, taking the icon from
	 * the "icon_android" field. Returns null on a null response, and also on a non-ok status after
	 * showing the server message.
	 */
	public ArrayList<CategoriiDeLocatii> startGetCategoriiLocatii(BaseActivity activity) throws Exception{
		
		
		String URL = URLS.URLLocatii;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		CategoriiDeLocatii catLocatie;
		
		if(response!=null){
			ArrayList<CategoriiDeLocatii> list = new ArrayList<CategoriiDeLocatii>();
			
			String jCaroserii = response;
			JSONObject getCaroserii = new JSONObject(jCaroserii);
			raspuns = getCaroserii.getJSONObject("response");
			if(raspuns.optString("status", "NO STATUS").equals("ok")){
				
				JSONArray item = raspuns.getJSONArray("data");
				for(int i=0;i<item.length();i++){
					catLocatie = new CategoriiDeLocatii();
					catLocatie.setId(item.getJSONObject(i).optString("id", null));
					catLocatie.setTitle(item.getJSONObject(i).optString("title", null));
					catLocatie.setIcon(item.getJSONObject(i).optString("icon_android", null));
					list.add(catLocatie);
				}
				
				return list;
			}
			else{
				MyDialog.showMessage(activity, raspuns.optString("message", "Request failed"));
			}
		}
		return null;
	}
	
	/**
	 * Fetches one location's details. The banner is reset to an empty Banner before the request,
	 * so it stays that empty object after a null response or a non-ok status. With an ok status it
	 * is filled from "banner", or set to null if that object is missing.
	 */
	public LocatieDetalii startLocatie(BaseActivity activity) throws Exception{
		
		banner = new Banner();
		
		String URL = URLS.URLLocatii;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		
		if(response!=null){
			LocatieDetalii detalii = new LocatieDetalii();
			
			String jCaroserii = response;
			JSONObject getCaroserii = new JSONObject(jCaroserii);
			raspuns = getCaroserii.getJSONObject("response");
			if(raspuns.optString("status", "NO STATUS").equals("ok")){
				 try{
					 JSONObject JsonBanner = raspuns.getJSONObject("banner");
					 banner.setId(JsonBanner.optString("id", null));
					 banner.setType(JsonBanner.optString("type", null));
					 banner.setContent(JsonBanner.optString("content", null));

				 }catch (Exception ex){
					 banner = null;
				 }
				// Unlike the scalar fields, which default to null or 0, the arrays read below are
				// required: comentarii, email, fax, images, phone, product, promotion, website and
				// service. If any one is missing or is not an array, it throws and the whole call
				// fails with no partial result.
				JSONObject item = raspuns.getJSONObject("data");
				detalii.setId(item.optString("id", null));
				detalii.setId_location_category(item.optString("id_location_category", null));
				detalii.setCategory(item.optString("category", null));
				detalii.setId_location_city(item.optString("id_location_city", null));
				detalii.setCity(item.optString("city", null));
				detalii.setId_location_county(item.optString("id_location_county", null));
				detalii.setCounty(item.optString("county", null));
				detalii.setImei(item.optString("imei", null));
				detalii.setDisplay_image_v2(item.optInt("display_image_v2", 0));
				detalii.setTitle(item.optString("title", null));
				detalii.setAddress(item.optString("address", null));
				detalii.setRating(item.optString("rating", null));
				detalii.setStreet(item.optString("street", null));
				detalii.setStreet_no(item.optString("street_no", null));
				detalii.setRating_pret(item.optDouble("rating_pret", 0));
				detalii.setTotal_comentarii(item.optString("total_comentarii", null));
				
				JSONArray commetsJSON = item.getJSONArray("comentarii");
				ArrayList<Comentarii> comentarii = new ArrayList<Comentarii>();
				for(int i=0;i<commetsJSON.length();i++){
					Comentarii comment = new Comentarii();
					// A missing or non-numeric comment id is stored as -1.
					comment.setId(commetsJSON.getJSONObject(i).optInt("id",-1));
					comment.setTitle(commetsJSON.getJSONObject(i).optString("title", null));
					comment.setContent(commetsJSON.getJSONObject(i).optString("content", null));
					comment.setDate(commetsJSON.getJSONObject(i).optString("date", null));
					comment.setRating(commetsJSON.getJSONObject(i).optString("rating", null));
					comment.setRating_pret(commetsJSON.getJSONObject(i).optString("rating_pret", null));
					comment.setDa(commetsJSON.getJSONObject(i).optString("da", null));
					comment.setNu(commetsJSON.getJSONObject(i).optString("nu", null));
					comment.setStatus(commetsJSON.getJSONObject(i).optString("status", null));
					comment.setId_object(commetsJSON.getJSONObject(i).optString("id_object", null));
					comment.setId_category(commetsJSON.getJSONObject(i).optString("id_category", null));
					comment.setSursa(commetsJSON.getJSONObject(i).optString("sursa", null));
					comment.setNume(commetsJSON.getJSONObject(i).optString("nume", null));
					comment.setEmail(commetsJSON.getJSONObject(i).optString("email", null));
					comentarii.add(comment);
				}
				detalii.setComentarii(comentarii);
				
				detalii.setDescription(item.optString("description", null));
				detalii.setImage(item.optString("image", null));
				detalii.setLatitude(item.optString("latitude", null));
				detalii.setLongitude(item.optString("longitude", null));
				detalii.setWorking_hours(item.optString("working_hours", null));
				detalii.setSaved(item.optString("saved", null));
				detalii.setUpdated(item.optString("updated", null));
				
				// Email, fax, images, phone, promotion and website are plain string arrays copied
				// in order.
				JSONArray emails = item.getJSONArray("email");
				ArrayList<String> emailArray = new ArrayList<String>();
				for(int i = 0; i< emails.length(); i++){
					emailArray.add(emails.getString(i));
				}
				detalii.setEmail(emailArray);
				
				JSONArray fax = item.getJSONArray("fax");
				ArrayList<String> faxArray = new ArrayList<String>();
				for(int i = 0; i< fax.length(); i++){
					faxArray.add(fax.getString(i));
				}
				detalii.setFax(faxArray);
				
				JSONArray images = item.getJSONArray("images");
				ArrayList<String> imagesArray = new ArrayList<String>();
				for(int i = 0; i< images.length(); i++){
					imagesArray.add(images.getString(i));
				}
				detalii.setImages(imagesArray);
				
				
				JSONArray phone = item.getJSONArray("phone");
				ArrayList<String> phoneArray = new ArrayList<String>();
				for(int i = 0; i< phone.length(); i++){
					phoneArray.add(phone.getString(i));
				}
				detalii.setPhone(phoneArray);
				
				
				JSONArray product = item.getJSONArray("product");
				ArrayList<Product> products = new ArrayList<Product>();
				JSONArray oneproduct;
				Product productOne;
				for(int i = 0; i< product.length(); i++){
					// Each product is itself an array read by position: index 0 is the name, 1 the
					// value and 2 the image, and a shorter array leaves the missing fields null.
					// For example, ["Wash","30"] gives nume "Wash", value "30" and image null.
					oneproduct = product.getJSONArray(i);
					productOne = new Product();
					productOne.setNume(oneproduct.optString(0, null));
					productOne.setValue(oneproduct.optString(1, null));
					productOne.setImage(oneproduct.optString(2, null));
					products.add(productOne);
				}
				detalii.setProduct(products);
				
				
				JSONArray promotion = item.getJSONArray("promotion");
				ArrayList<String> promotionList = new ArrayList<String>();
				for(int i = 0; i< promotion.length(); i++){
					promotionList.add(promotion.getString(i));
				}
				detalii.setPromotion(promotionList);
				
				
				JSONArray websites = item.getJSONArray("website");
				ArrayList<String> webList = new ArrayList<String>();
				for(int i = 0; i< websites.length(); i++){
					webList.add(websites.getString(i));
				}
				detalii.setWebsite(webList);
				
				JSONArray service = item.getJSONArray("service");
				ArrayList<Service> serviceList = new ArrayList<Service>();
				JSONObject newservice;
				Service serviciu;
				for(int i = 0; i< service.length(); i++){
					
					
					serviciu = new Service();
					// Services, unlike products, are objects with "icon" and "name" keys.
					newservice = service.getJSONObject(i);
					serviciu.setIcon(newservice.optString("icon", null));
					serviciu.setName(newservice.optString("name", null));
					serviceList.add(serviciu);
				}
				detalii.setService(serviceList);
				
				
				return detalii;
			}
			else{
				MyDialog.showMessage(activity, raspuns.optString("message", "Request failed"));
			}
		}
		return null;
	}
	
	
}
