/*
 * Wraps the app's remote web service so that each public method sends one asynchronous call. Each
 * request method first calls initRequest, which replaces the shared request field with a new
 * WebRequest. That request carries the apikey header, three retries, GET and one of the static
 * base URLs for the services, vehicle, payments, mycar, account or parking areas. The method then
 * names the server operation, either as the "method" parameter or in the URL query for the two
 * sync calls. It adds its own parameters, may switch to POST or change timeouts, and calls
 * makeRequestAsync last. Most methods hand the response to the caller's WebRequestListener;
 * nothing is returned or kept in the object.
 */
package net.zenvevik.android.solleno.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.util.Calendar;

import net.zenvevik.android.solleno.activity.CalculatorFinanciar.TipImprumut;
import net.zenvevik.android.solleno.activity.CalculatorFinanciar_AfterScoring.UserDetails;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.model.CalculatorFinanciarData;
import net.zenvevik.android.solleno.model.VignetteDuration;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.CategorieSolleNoVinieta;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.net.webrequest.WebRequest.Method;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;
import net.zenvevik.android.utils.UDID;

import org.json.JSONObject;

public class SollenoApi {
	/**
	 * initRequest sends this as the "apikey" header on every request, including the stats request.
	 * Because the field is static and public, assigning it changes the header for all later
	 * requests from every instance. A request that has already been built keeps the string it was
	 * given.
	 */
	public static String apikey = "YOUR_API_KEY";
    /**
     * The base URLs are built once, when the class loads, from SollenoApplication.WS_BASE_URL.
     * Later changes to that value do not reach them.
     */
    private static String servicesBaseURL = SollenoApplication.WS_BASE_URL + "services/";
	private static String vehicleBaseUrl = SollenoApplication.WS_BASE_URL + "vehicle/";
	/**
	 * Used by the insurance offer and order calls and by most lookup lists, such as districts,
	 * cities, brands, insurers and leasing companies.
	 */
	private static String paymentsBaseURL = SollenoApplication.WS_BASE_URL + "payments/";
	/**
	 * The sync methods append "?method=..." straight onto this value, which gives
	 * ".../mycar/?method=syncData"; the trailing slash is therefore part of the final URL.
	 */
	private static String mycarBaseURL = SollenoApplication.WS_BASE_URL + "mycar/";
	private static String accountBaseURL = SollenoApplication.WS_BASE_URL + "account/";
	private static String parkingBaseURL = SollenoApplication.WS_BASE_URL + "parking/";

    /**
     * Each initRequest call overwrites this field, so it only holds a request while one method is
     * building and sending it. No method reads it after makeRequestAsync.
     */
    private WebRequest request;
    /**
     * Kept for the object's lifetime; it is used to create each WebRequest, read the device ID and
     * look up package info.
     */
    private Context context;

	public SollenoApi(Context context) {
		this.context = context;
	}

	/**
	 * Uses the services base, which serves the vignette, credit, exchange-rate, credit-save and
	 * vignette-SMS calls.
	 */
	private void initRequest() {
        initRequest(servicesBaseURL);
	}

    /**
     * Must run before any parameter is added, because it creates a new WebRequest; parameters put
     * on the old object would not be sent. Callers then change only what differs from these
     * defaults: retries, method, URL and timeouts.
     */
    private void initRequest(String url) {
        request = new WebRequest(context).setMaxRetries(3);
        request.addHeader("apikey", apikey);
        request.setRequestUrl(url);
        request.setMethod(Method.GET);
    }
    
	
	/**
	 * Passes every argument through unchanged, with no checks or trimming, in three address
	 * blocks: owner, shipping and billing. The payments service picks the operation from the
	 * "method" value getOrder.
	 */
	public void getOrder (String offert_id, String insurerCode, String lastname, String firstname,
							  String email, String cnpOrCui, String regCom, String type,
							  String district_code, String locality_id, String street, String streetNo,
							  String building, String entry, String floor, String apartment, String postalCode,
							  String phone,
							  String shipping_district_code, String shipping_locality_id, String shipping_street, String shipping_streetNo,
							  String shipping_building, String shipping_entry, String shipping_floor, String shipping_apartment,
							  String shipping_postalCode, String shipping_phone, String shipping_method,
                              String billing_lastname, String billing_firstname, String billing_cnpOrCui, String billing_regCom,
                              String billing_type,
                              String billing_district_code, String billing_locality_id, String billing_street, String billing_streetNo,
                              String billing_building, String billing_entry, String billing_floor, String billing_apartment,
                              String billing_postalCode, String billing_phone, WebRequestListener callback) {

        initRequest(paymentsBaseURL);
        request.setMaxRetries(3);
        // Both timeouts are 300000, ten times the 30000 that getOfferSingle uses, which gives this
        // slower order call much more time before it fails.
        request.setConnectionTimeout(300000);
        request.setReadTimeout(300000);

		request.addParam("method", "getOrder");

        request.addParam("offert_id", offert_id);

        request.addParam("insurerCode", insurerCode);

        request.addParam("lastname", lastname);
        request.addParam("firstname", firstname);
        request.addParam("email", email);
        request.addParam("cnpOrCui", cnpOrCui);
        request.addParam("regCom", regCom);
        request.addParam("type", type);

        request.addParam("district_code", district_code);
        request.addParam("locality_id", locality_id);
        request.addParam("street", street);
        request.addParam("streetNo", streetNo);
        request.addParam("building", building);
        request.addParam("entry", entry);
        request.addParam("floor", floor);
        request.addParam("apartment", apartment);
        request.addParam("postalCode", postalCode);
        request.addParam("phone", phone);

        // The payment method is fixed to "OP" and the bank fields are sent empty, so callers
        // cannot choose them here; saveRCAData takes bank and bankAccount from its caller instead.
        request.addParam("paymentMethod", "OP");
        request.addParam("bank", "");
        request.addParam("bankAccount", "");

        request.addParam("shipping_district_code", shipping_district_code);
        request.addParam("shipping_locality_id", shipping_locality_id);
        request.addParam("shipping_street", shipping_street);
        request.addParam("shipping_streetNo", shipping_streetNo);
        request.addParam("shipping_building", shipping_building);
        request.addParam("shipping_entry", shipping_entry);
        request.addParam("shipping_floor", shipping_floor);
        request.addParam("shipping_apartment", shipping_apartment);
        request.addParam("shipping_postalCode", shipping_postalCode);
        request.addParam("shipping_phone", shipping_phone);
        request.addParam("shipping_method", shipping_method);

        request.addParam("observations", "");

        request.addParam("billing_lastname", billing_lastname);
        request.addParam("billing_firstname", billing_firstname);
        request.addParam("billing_cnpOrCui", billing_cnpOrCui);
        request.addParam("billing_regCom", billing_regCom);
        request.addParam("billing_type", billing_type);
        request.addParam("billing_district_code", billing_district_code);
        request.addParam("billing_locality_id", billing_locality_id);
        request.addParam("billing_street", billing_street);
        request.addParam("billing_streetNo", billing_streetNo);
        request.addParam("billing_building", billing_building);
        request.addParam("billing_entry", billing_entry);
        request.addParam("billing_floor", billing_floor);
        request.addParam("billing_apartment", billing_apartment);
        request.addParam("billing_postalCode", billing_postalCode);
        request.addParam("billing_phone", billing_phone);

		request.makeRequestAsync(callback);
	}

	/**
	 * Sends the personType argument under the key "type". The leasing company's contact and flat
	 * fields are always sent empty, whatever the caller knows. It keeps the long 300000 timeouts
	 * used for order calls.
	 */
	public void getOffer (String lastname, String firstname, String phone, String email, String cnpOrCui,
						   String personType, String firstDrivingLicenceDate, String district_id, String locality_id, String street,
						   String streetNo, String building, String entry, String floor, String apartment, String isLeasing,
						   String leasingCompany_name, String leasingCompany_cui, String leasingCompany_district_id, String leasingCompany_locality_id,
						   String leasingCompany_street, String leasingCompany_streetNo, String category_id, String chassisNr, String brand,
						   String model, String cylindricalCapacity, String powerKw, String seatsNr, String maxWeight, String productionYear,
						   String registrationType, String registrationNr, String fuel_type, String activityDomain,
						   String insuranceStartDate, String periodInMonths, String publicServant, String retired, String unemployed,
						   String oneChild, String moreChildren,
						   String civ,
						   WebRequestListener callback) {

		initRequest(paymentsBaseURL);
		request.setMaxRetries(3);
		request.setConnectionTimeout(300000);
		request.setReadTimeout(300000);

		request.addParam("method", "getOffer");
		request.addParam("lastname", lastname);
		request.addParam("firstname", firstname);
		request.addParam("phone", phone);
		request.addParam("email", email);
		request.addParam("cnpOrCui", cnpOrCui);
		request.addParam("type", personType);
		request.addParam("firstDrivingLicenceDate", firstDrivingLicenceDate);
		request.addParam("district_id", district_id);
		request.addParam("locality_id", locality_id);
		request.addParam("street", street);
		request.addParam("streetNo", streetNo);
		request.addParam("building", building);
		request.addParam("entry", entry);
		request.addParam("floor", floor);
		request.addParam("apartment", apartment);

		request.addParam("isLeasing", isLeasing);
		request.addParam("leasingCompany_name", leasingCompany_name);
		request.addParam("leasingCompany_cui", leasingCompany_cui);
		request.addParam("leasingCompany_district_id", leasingCompany_district_id);
		request.addParam("leasingCompany_locality_id", leasingCompany_locality_id);
		request.addParam("leasingCompany_street", leasingCompany_street);
		request.addParam("leasingCompany_streetNo", leasingCompany_streetNo);
		request.addParam("leasingCompany_phone", "");
		request.addParam("leasingCompany_email", "");
		request.addParam("leasingCompany_building", "");
		request.addParam("leasingCompany_entry", "");
		request.addParam("leasingCompany_floor", "");
		request.addParam("leasingCompany_apartment", "");

		request.addParam("category_id", category_id);
		request.addParam("chassisNr", chassisNr);
		request.addParam("brand", brand);
		request.addParam("model", model);
		request.addParam("cylindricalCapacity", cylindricalCapacity);
		request.addParam("powerKw", powerKw);
		request.addParam("seatsNr", seatsNr);
		request.addParam("maxWeight", maxWeight);
		request.addParam("productionYear", productionYear);
		request.addParam("registrationType", registrationType);
		request.addParam("registrationNr", registrationNr);
		request.addParam("fuel_type", fuel_type);
		request.addParam("activityDomain", activityDomain);

		request.addParam("insuranceStartDate", insuranceStartDate);
		request.addParam("periodInMonths", periodInMonths);
		request.addParam("publicServant", publicServant);
		request.addParam("retired", retired);
		request.addParam("unemployed", unemployed);
		request.addParam("oneChild", oneChild);
		request.addParam("moreChildren", moreChildren);

		// The previous bonus-malus class, claim count and claim year are fixed values, and the
		// extra discount flags are empty. The same fixed trio appears in getOfferSingle and
		// saveRCAData, so any change to it has to be made in all three methods.
		request.addParam("previousBMclass", "B0");
		request.addParam("claimNumber", "0");
		request.addParam("claimYear", "2009");
		request.addParam("civ", civ);
		request.addParam("handicapped", "");
		request.addParam("veteran", "");
		request.addParam("scholar", "");
		request.addParam("institution", "");
		request.addParam("ngo", "");
		request.addParam("agriculture", "");

		request.makeRequestAsync(callback);
	}

	/**
	 * Takes the same arguments as getOffer plus an insurer name and code and calls the
	 * "getOfferSingle" operation. It relies on initRequest's three retries and uses 30000 timeouts
	 * instead of 300000.
	 */
	public void getOfferSingle(String lastname, String firstname, String phone, String email, String cnpOrCui,
							 String personType, String firstDrivingLicenceDate, String district_id, String locality_id, String street,
							 String streetNo, String building, String entry, String floor, String apartment, String isLeasing,
							 String leasingCompany_name, String leasingCompany_cui, String leasingCompany_district_id, String leasingCompany_locality_id,
							 String leasingCompany_street, String leasingCompany_streetNo, String category_id, String chassisNr, String brand,
							 String model, String cylindricalCapacity, String powerKw, String seatsNr, String maxWeight, String productionYear,
							 String registrationType, String registrationNr, String fuel_type, String activityDomain,
							 String insuranceStartDate, String periodInMonths, String publicServant, String retired, String unemployed,
							 String oneChild, String moreChildren,
							 String civ, String insurerName, String insurerCode,
							 WebRequestListener callback) {

		initRequest(paymentsBaseURL);
		request.setConnectionTimeout(30000);
		request.setReadTimeout(30000);

		request.addParam("method", "getOfferSingle");
		request.addParam("lastname", lastname);
		request.addParam("firstname", firstname);
		request.addParam("phone", phone);
		request.addParam("email", email);
		request.addParam("cnpOrCui", cnpOrCui);
		request.addParam("type", personType);
		request.addParam("firstDrivingLicenceDate", firstDrivingLicenceDate);
		request.addParam("district_id", district_id);
		request.addParam("locality_id", locality_id);
		request.addParam("street", street);
		request.addParam("streetNo", streetNo);
		request.addParam("building", building);
		request.addParam("entry", entry);
		request.addParam("floor", floor);
		request.addParam("apartment", apartment);

		request.addParam("isLeasing", isLeasing);
		request.addParam("leasingCompany_name", leasingCompany_name);
		request.addParam("leasingCompany_cui", leasingCompany_cui);
		request.addParam("leasingCompany_district_id", leasingCompany_district_id);
		request.addParam("leasingCompany_locality_id", leasingCompany_locality_id);
		request.addParam("leasingCompany_street", leasingCompany_street);
		request.addParam("leasingCompany_streetNo", leasingCompany_streetNo);
		request.addParam("leasingCompany_phone", "");
		request.addParam("leasingCompany_email", "");
		request.addParam("leasingCompany_building", "");
		request.addParam("leasingCompany_entry", "");
		request.addParam("leasingCompany_floor", "");
		request.addParam("leasingCompany_apartment", "");

		request.addParam("category_id", category_id);
		request.addParam("chassisNr", chassisNr);
		request.addParam("brand", brand);
		request.addParam("model", model);
		request.addParam("cylindricalCapacity", cylindricalCapacity);
		request.addParam("powerKw", powerKw);
		request.addParam("seatsNr", seatsNr);
		request.addParam("maxWeight", maxWeight);
		request.addParam("productionYear", productionYear);
		request.addParam("registrationType", registrationType);
		request.addParam("registrationNr", registrationNr);
		request.addParam("fuel_type", fuel_type);
		request.addParam("activityDomain", activityDomain);

		request.addParam("insuranceStartDate", insuranceStartDate);
		request.addParam("periodInMonths", periodInMonths);
		request.addParam("publicServant", publicServant);
		request.addParam("retired", retired);
		request.addParam("unemployed", unemployed);
		request.addParam("oneChild", oneChild);
		request.addParam("moreChildren", moreChildren);

		request.addParam("previousBMclass", "B0");
		request.addParam("claimNumber", "0");
		request.addParam("claimYear", "2009");
		request.addParam("civ", civ);
		request.addParam("handicapped", "");
		request.addParam("veteran", "");
		request.addParam("scholar", "");
		request.addParam("institution", "");
		request.addParam("ngo", "");
		request.addParam("agriculture", "");

		// These two keys begin with a capital letter, unlike the "insurerCode" key that getOrder
		// and saveRCAData send.
		request.addParam("InsurerName", insurerName);
		request.addParam("InsurerCode", insurerCode);

		request.makeRequestAsync(callback);
	}

	/**
	 * Parameterless lookup on the payments base; only the operation name is sent.
	 */
	public void getTipUtilizare(WebRequestListener callback) {
        initRequest(paymentsBaseURL);
		request.addParam("method", "getTipUtilizare");
		request.makeRequestAsync(callback);
	}

    public void getDistricts(WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.addParam("method", "getDistricts");
        request.makeRequestAsync(callback);
    }
    
    /**
     * Unlike the lookups around it, this one goes to the services base rather than payments.
     */
    public void getVignetteCountries(WebRequestListener callback) {
        initRequest(servicesBaseURL);
        request.addParam("method", "getVignetteCountries");
        request.makeRequestAsync(callback);
	}
    
    /**
     * The int category is turned into a String with String.valueOf and sent as "category";
     * getAutoModels below sends the same key along with a brand name.
     */
    public void getAutoBrands(int category_id, WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.addParam("method", "getAutoBrands");
        request.addParam("category", String.valueOf(category_id));
        request.makeRequestAsync(callback);
	}
    
    public void getAutoModels(int category_id, String brandName, WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.addParam("method", "getAutoModels");
        request.addParam("category", String.valueOf(category_id));
        request.addParam("brand", brandName);
        request.makeRequestAsync(callback);
	}
    
    /**
     * The int district ID is converted to text and sent under the key "district".
     */
    public void getCities(int districtID, WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.addParam("method", "getCities");
        request.addParam("district", String.valueOf(districtID));
        request.makeRequestAsync(callback);
	}
    
    
	/**
	 * The no-argument initRequest targets the services base, and the int goes straight to
	 * addParam's int form, whereas getAutoBrands converts to String first.
	 */
	public void getVignettePrices(int categorieAuto, WebRequestListener callback) {
		initRequest();
		request.addParam("method", "getVignettePrices");
		request.addParam("arg1", categorieAuto);
		request.makeRequestAsync(callback);
	}

	public void getLeasingCompanies(WebRequestListener callback) {
        initRequest(paymentsBaseURL);
		request.addParam("method", "getLeasingCompanies");
		request.makeRequestAsync(callback);
	}
    
    /**
     * The method name and the server operation differ: this sends "getAutoCategories" on the
     * payments base. getVehicleBrands and getVehicleModels below use the vehicle base with
     * "getBrands" and "getModels" and pass their value as arg1.
     */
    public void getVehicleCategories(WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.addParam("method", "getAutoCategories");
        request.makeRequestAsync(callback);
    }
    
    public void getVehicleBrands(String vehicleCategory, WebRequestListener callback) {
    	initRequest(vehicleBaseUrl);
        request.addParam("method", "getBrands");
        request.addParam("arg1", vehicleCategory);
        request.makeRequestAsync(callback);
    }
    
    public void getVehicleModels(String vehicleBrand, WebRequestListener callback) {
    	initRequest(vehicleBaseUrl);
        request.addParam("method", "getModels");
        request.addParam("arg1", vehicleBrand);
        request.makeRequestAsync(callback);
    }	
	
    /**
     * The extra setMaxRetries(3) sets the same count that initRequest already applied.
     */
    public void getInsurers(WebRequestListener callback) {
        initRequest(paymentsBaseURL);
        request.setMaxRetries(3);
        request.addParam("method", "getInsurers");
        request.makeRequestAsync(callback);
    }
    
	/**
	 * Normalises the plate before sending: only plain spaces are removed and the rest is
	 * upper-cased, so "b 12 abc" becomes "B12ABC". A null regNumber throws NullPointerException
	 * after the request is created but before it is sent.
	 */
	public void searchVignette(String regNumber, WebRequestListener callback) {
		initRequest();
		request.addParam("method", "searchVignette");
		request.addParam("arg1", regNumber.replace(" ", "").toUpperCase());
		request.makeRequestAsync(callback);
	}

	/**
	 * The server reads these arguments by position, arg1 to arg5, so their order must match. The
	 * amount goes as a double and the rest as ints through addParam's number forms.
	 */
	public void searchCredits(int loanType, int category, double value, int avans, int perioada, WebRequestListener callback) {
		initRequest();
		request.addParam("method", "searchCredit");
		request.addParam("arg1", loanType);
		request.addParam("arg2", category);
		request.addParam("arg3", value);
		request.addParam("arg4", avans);
		request.addParam("arg5", perioada);
		request.makeRequestAsync(callback);
	}

	/**
	 * The server operation is "getCurs", not a name taken from the method.
	 */
	public void getConversionRate(WebRequestListener callback) {
		initRequest();
		request.addParam("method", "getCurs");
		request.makeRequestAsync(callback);
	}
	
	/**
	 * Reads both criteriiCalculator and detaliiUser with no null checks, so either being null
	 * throws before the request is sent. The offers and pre-approval answers are passed on as the
	 * JSON strings the caller already built.
	 */
	public void saveCreditInfo(CalculatorFinanciarData criteriiCalculator, String oferteJson, String preaprobareAnswers, UserDetails detaliiUser, WebRequestListener callback) {
		initRequest();
		/**
		arg1 - tipimprumut
		arg2 - suma
		arg3 - avans
		arg4 - perioada
		arg5 - json final ofertei (string)
		arg6 - json raspuns preaprobare (string)
		arg7 - nume
		arg8 - prenume
		arg9 - telefon
		arg10 - email
		arg11 - locuinta_oras
		arg12 -  locuinta_judet
		 * */
		request.addParam("method", "saveCreditInfo");
		request.addParam("arg1", criteriiCalculator.getTipImprumut());
		request.addParam("arg2", criteriiCalculator.getSuma());
		
		// The down payment (arg3) is added only when the loan type equals the auto-leasing or
		// auto-credit type ID. For any other type the key is left out altogether rather than sent
		// as zero, so the server sees arg1, arg2 and then arg4.
		if (criteriiCalculator.getTipImprumut() == TipImprumut.LEASING_AUTO.getTypeId() || criteriiCalculator.getTipImprumut() == TipImprumut.CREDIT_AUTO.getTypeId()) {
			request.addParam("arg3", criteriiCalculator.getAvans());
		}
		
		request.addParam("arg4", criteriiCalculator.getPerioada());
		request.addParam("arg5", oferteJson);
		request.addParam("arg6", preaprobareAnswers);
		
		request.addParam("arg7", detaliiUser.lastName);
		request.addParam("arg8", detaliiUser.firstName);
		request.addParam("arg9", detaliiUser.phone);
		request.addParam("arg10", detaliiUser.email);
		request.addParam("arg11", detaliiUser.oras);
		request.addParam("arg12", detaliiUser.judet);
		
		request.makeRequestAsync(callback);
	}

	/**
	 * Converts each typed argument to text. The device ID from UDID goes first as arg1 and arg2 is
	 * a fixed "1", so the caller's values start at arg3.
	 */
	public void saveVignetteSMS(CategorieSolleNoVinieta category, Calendar startDate, VignetteDuration period, String registrationNumber, String name, String email, String phoneNumber, WebRequestListener callback) {
		initRequest();
		request.addParam("method", "saveVignetteSMS");
		request.addParam("arg1", UDID.getDeviceID(context));
		request.addParam("arg2", "1");
		request.addParam("arg3", String.valueOf(category.getTypeId()));
		// The start date is sent in whole seconds: for example, 90500 milliseconds / 1000L gives
		// 90, and integer division drops the remaining 500 ms.
		request.addParam("arg4", String.valueOf((startDate.getTimeInMillis() / 1000L)));
		request.addParam("arg5", String.valueOf(period.getDurationId()));
		request.addParam("arg6", registrationNumber);
		request.addParam("arg7", name);
		request.addParam("arg8", email);
		request.addParam("arg9", phoneNumber);
		request.makeRequestAsync(callback);
	}

	/**
	 * Calls the "getPachete" operation on the vehicle base. arg1 is a fixed "1" and arg2 is the
	 * installed app's version string from PlatformUtils.
	 */
	public void getPostPaymentPackages(WebRequestListener callback) {
		initRequest(vehicleBaseUrl);
        request.addParam("method", "getPachete");
        request.addParam("arg1", "1");
        request.addParam("arg2", PlatformUtils.getApplicationVersionString(context));

        request.makeRequestAsync(callback);
    }
	
	/** My car */
	public void syncWithServer(JSONObject allData, WebRequestListener callback) {
		// Logged at error level on every call.
		Logger.e("Run Request");
        // Here the operation name goes in the URL query string, not as a "method" parameter. The
        // whole allData object is sent as a single string in arg1, from JSONObject.toString().
        initRequest(mycarBaseURL + "?method=syncData");
        request.setMaxRetries(3);
        request.setMethod(Method.POST);
        request.addParam("arg1", allData.toString());        
        request.makeRequestAsync(callback);
	}

	/**
	 * Reads the device ID from the Context passed in, not the one stored in the field, and asks
	 * the getMyCarData operation for that device's data by POST.
	 */
	public void syncFromServer(Context context, WebRequestListener callback) {  
		Logger.e("Run Request");
		initRequest(mycarBaseURL + "?method=getMyCarData");
		request.setMaxRetries(3);
		request.setMethod(Method.POST);
		request.addParam("arg1", UDID.getDeviceID(context));

		request.makeRequestAsync(callback);
	}

	/**
	 * Runs only when SollenoApplication.VODAFONE_MSTATS_ENABLED is true; otherwise it does nothing.
	 * It posts to a fixed external stats URL instead of the app's base URLs.
	 */
	public void vodafoneMStats(String page) {
		if (SollenoApplication.VODAFONE_MSTATS_ENABLED) {
			try {
				// The package info is read before initRequest, so if NameNotFoundException is
				// thrown the stats request is never created. The URL given next replaces the app's
				// base URLs, but initRequest still adds the apikey header.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				initRequest("http://www.mstats.ro/hits_app.php");
				request.setMaxRetries(3);
				request.setMethod(Method.POST);
				request.addParam("app_name", "Auto.ro");
				request.addParam("app_ver", pInfo.versionName);
				request.addParam("app_id", "com.quaterio.solleno.vodafone");
				request.addParam("platform", "Android");
				request.addParam("version", Build.VERSION.RELEASE);
				request.addParam("model", Build.MODEL);
				request.addParam("id", UDID.getDeviceID(context));
				request.addParam("section", page);

				// No listener is passed, so the response is never delivered to any caller code.
				request.makeRequestAsync();
			} catch (NameNotFoundException e) {
				// The failure is only printed; callers get no sign that the stats hit was skipped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends in one request the data that getOffer and getOrder split: person, leasing, vehicle,
	 * discounts, offer, shipping and billing. It adds the price and payment type, with the same
	 * 300000 timeouts.
	 */
	public void saveRCAData(String offert_id, String insurerCode, String lastname, String firstname,
							  String email, String cnpOrCui, String regCom, String type,
							  String district_code, String locality_id, String street, String streetNo,
							  String building, String entry, String floor, String apartment,
							  String phone, String postalCode,
							  String isLeasing,
							  String leasingCompany_name, String leasingCompany_cui, String leasingCompany_district_id, String leasingCompany_locality_id,
							  String leasingCompany_street, String leasingCompany_streetNo, String category_id, String chassisNr, String brand,
							  String model, String cylindricalCapacity, String powerKw, String seatsNr, String maxWeight, String productionYear,
							  String registrationType, String registrationNr, String civ, String fuel_type, String activityDomain,
							  String insuranceStartDate, String periodInMonths, String publicServant, String retired, String unemployed,
							  String oneChild, String moreChildren,
							  String shipping_district_code, String shipping_locality_id, String shipping_street, String shipping_streetNo,
							  String shipping_building, String shipping_entry, String shipping_floor, String shipping_apartment, String shipping_postalCode,
							  String shipping_phone,
							  String billing_lastname, String billing_firstname, String billing_cnpOrCui, String billing_regCom,
							  String billing_type,
				              String billing_district_code, String billing_locality_id, String billing_street, String billing_streetNo,
							  String billing_building, String billing_entry, String billing_floor, String billing_apartment,
							  String billing_postalCode, String billing_phone, String price,
							  String bank, String bankAccount,
							  String licenceSince, String paymentType,
							  WebRequestListener callback) {
		initRequest(paymentsBaseURL);
		request.setMaxRetries(3);
		request.setConnectionTimeout(300000);
		request.setReadTimeout(300000);

		request.addParam("method", "saveRCAData");

		request.addParam("insurerCode", insurerCode);
		request.addParam("lastname", lastname);
		request.addParam("firstname", firstname);
		request.addParam("email", email);
		request.addParam("cnpOrCui", cnpOrCui);
		request.addParam("regCom", regCom);
		request.addParam("type", type);
        // The licenceSince argument goes under the key "firstDrivingLicenceDate", and
        // district_code below goes under "district_id", not the "district_code" key getOrder uses.
        request.addParam("firstDrivingLicenceDate", licenceSince);

		request.addParam("district_id", district_code);
		request.addParam("locality_id", locality_id);
		request.addParam("street", street);
		request.addParam("streetNo", streetNo);
		request.addParam("building", building);
		request.addParam("entry", entry);
		request.addParam("floor", floor);
		request.addParam("apartment", apartment);
		request.addParam("phone", phone);

        request.addParam("isLeasing", isLeasing);
        request.addParam("leasingCompany_name", leasingCompany_name);
        request.addParam("leasingCompany_cui", leasingCompany_cui);
        request.addParam("leasingCompany_district_id", leasingCompany_district_id);
        request.addParam("leasingCompany_locality_id", leasingCompany_locality_id);
        request.addParam("leasingCompany_street", leasingCompany_street);
        request.addParam("leasingCompany_streetNo", leasingCompany_streetNo);
        request.addParam("leasingCompany_phone", "");
        request.addParam("leasingCompany_email", "");
        request.addParam("leasingCompany_building", "");
        request.addParam("leasingCompany_entry", "");
        request.addParam("leasingCompany_floor", "");
        request.addParam("leasingCompany_apartment", "");

		request.addParam("category_id", category_id);
		request.addParam("chassisNr", chassisNr);
		request.addParam("brand", brand);
		request.addParam("model", model);
		request.addParam("cylindricalCapacity", cylindricalCapacity);
		request.addParam("powerKw", powerKw);
		request.addParam("seatsNr", seatsNr);
		request.addParam("maxWeight", maxWeight);
		request.addParam("productionYear", productionYear);
		request.addParam("registrationType", registrationType);
		request.addParam("registrationNr", registrationNr);
		request.addParam("fuel_type", fuel_type);
		request.addParam("activityDomain", activityDomain);

		request.addParam("insuranceStartDate", insuranceStartDate);
		request.addParam("periodInMonths", periodInMonths);
		request.addParam("publicServant", publicServant);
		// publicServant2 and the discount flags below are sent as "false", where getOffer and
		// getOfferSingle send the flags empty.
		request.addParam("publicServant2", "false");
		request.addParam("retired", retired);
		request.addParam("unemployed", unemployed);
		request.addParam("oneChild", oneChild);
		request.addParam("moreChildren", moreChildren);

        request.addParam("previousBMclass", "B0");
        request.addParam("claimNumber", "0");
        request.addParam("claimYear", "2009");
        request.addParam("civ", civ);
        request.addParam("handicapped", "false");
        request.addParam("veteran", "false");
        request.addParam("scholar", "false");
        request.addParam("institution", "false");
        request.addParam("ngo", "false");
        request.addParam("agriculture", "false");

        request.addParam("offert_id", offert_id);
        request.addParam("insurerCode", insurerCode);
        request.addParam("regCom", regCom);
        request.addParam("postalCode", postalCode);
        // The payment method is again fixed to "OP", but here bank and bankAccount come from the
        // caller.
        request.addParam("paymentMethod", "OP");
        request.addParam("bank", bank);
        request.addParam("bankAccount", bankAccount);

        request.addParam("shipping_district_code", shipping_district_code);
        request.addParam("shipping_locality_id", shipping_locality_id);
        request.addParam("shipping_street", shipping_street);
        request.addParam("shipping_streetNo", shipping_streetNo);
        request.addParam("shipping_building", shipping_building);
        request.addParam("shipping_entry", shipping_entry);
        request.addParam("shipping_floor", shipping_floor);
        request.addParam("shipping_apartment", shipping_apartment);
        request.addParam("shipping_postalCode", shipping_postalCode);
        request.addParam("shipping_phone", shipping_phone);

        request.addParam("observations", "");
        request.addParam("billing_lastname", billing_lastname);
		request.addParam("billing_firstname", billing_firstname);
		request.addParam("billing_cnpOrCui", billing_cnpOrCui);
		request.addParam("billing_regCom", billing_regCom);
		request.addParam("billing_type", billing_type);
        request.addParam("billing_district_code", billing_district_code);
		request.addParam("billing_locality_id", billing_locality_id);
		request.addParam("billing_street", billing_street);
		request.addParam("billing_streetNo", billing_streetNo);
        request.addParam("billing_building", billing_building);
        request.addParam("billing_entry", billing_entry);
        request.addParam("billing_floor", billing_floor);
        request.addParam("billing_apartment", billing_apartment);
        request.addParam("billing_postalCode", billing_postalCode);
        request.addParam("billing_phone", billing_phone);
        // The price string is sent unchanged, and paymentType goes out under the key
        // "payment_type", with an underscore.
        request.addParam("price", price);
        request.addParam("payment_type", paymentType);

		request.makeRequestAsync(callback);
	}

	/**
	 * Switches to POST after initRequest; the account keys use hyphens, as in "facebook-id".
	 */
	public void register(String name, String email, String password, String phone, String facebook_id, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.setMethod(Method.POST);
		request.addParam("method", "register");
		request.addParam("name", name);
		request.addParam("email", email);
		request.addParam("password", password);
		request.addParam("phone", phone);
		request.addParam("facebook-id", facebook_id);

		request.makeRequestAsync(callback);
	}

	/**
	 * Also POST, sending the same "facebook-id" key as register.
	 */
	public void login(String email, String password, String facebook_id, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.setMethod(Method.POST);
		request.addParam("method", "login");
		request.addParam("email", email);
		request.addParam("password", password);
		request.addParam("facebook-id", facebook_id);

		request.makeRequestAsync(callback);
	}

	/**
	 * Keeps the GET from initRequest, unlike register, login and changePassword, which switch to
	 * POST. The user is identified by the "id-user" key.
	 */
	public void editUser(String idUser, String name, String email, String phone, String facebook_id, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.addParam("method", "editUser");
		request.addParam("id-user", idUser);
		request.addParam("name", name);
		request.addParam("email", email);
		request.addParam("phone", phone);
		request.addParam("facebook-id", facebook_id);

		request.makeRequestAsync(callback);
	}

	/**
	 * POST, sending the old and new password under hyphenated keys next to "id-user".
	 */
	public void changePassword(String idUser, String oldPassword, String newPassword, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.setMethod(Method.POST);
		request.addParam("method", "changePassword");
		request.addParam("id-user", idUser);
		request.addParam("old-password", oldPassword);
		request.addParam("new-password", newPassword);

		request.makeRequestAsync(callback);
	}

	/**
	 * Stays GET and sends only the email.
	 */
	public void recoverPassword(String email, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.addParam("method", "recoverPassword");
		request.addParam("email", email);

		request.makeRequestAsync(callback);
	}

	public void resendEmail(String email, WebRequestListener callback) {
		initRequest(accountBaseURL);
		request.addParam("method", "resendEmail");
		request.addParam("email", email);

		request.makeRequestAsync(callback);
	}

	/**
	 * The explicit setMethod(Method.GET) here and in the parking methods below repeats the default
	 * that initRequest already set.
	 */
	public void getParkingCities(WebRequestListener callback) {
		initRequest(parkingBaseURL);
		request.setMethod(Method.GET);
		request.addParam("method", "getParkingCities");

		request.makeRequestAsync(callback);
	}

	/**
	 * Calls "getParkingInfo" with city, area and time, all passed as given.
	 */
	public  void getParkingInfo(String city, String area, String time, WebRequestListener callback) {
		initRequest(parkingBaseURL);
		request.setMethod(Method.GET);
		request.addParam("method", "getParkingInfo");
		request.addParam("city",  city);
		request.addParam("area",  area);
		request.addParam("time",  time);

		request.makeRequestAsync(callback);
	}

	/**
	 * This overload sends only the city, for the same "getParkingInfo" operation.
	 */
	public  void getParkingInfo(String city, WebRequestListener callback) {
		initRequest(parkingBaseURL);
		request.setMethod(Method.GET);
		request.addParam("method", "getParkingInfo");
		request.addParam("city",  city);

		request.makeRequestAsync(callback);
	}

	/**
	 * Sends the same "getParkingInfo" operation as the three-argument getParkingInfo, with city
	 * and area but no time.
	 */
	public  void getParkingTimes(String city, String area, WebRequestListener callback) {
		initRequest(parkingBaseURL);
		request.setMethod(Method.GET);
		request.addParam("method", "getParkingInfo");
		request.addParam("city",  city);
		request.addParam("area",  area);

		request.makeRequestAsync(callback);
	}

	/**
	 * POST; the int parking ID goes through addParam's int form under "id-parking", and the plate
	 * goes under "no-auto" without the normalising that searchVignette does.
	 */
	public void placeOrder(int idParking, String noAuto, WebRequestListener callback) {
		initRequest(parkingBaseURL);
		request.setMethod(Method.POST);
		request.addParam("method", "placeOrder");
		request.addParam("id-parking", idParking);
		request.addParam("no-auto", noAuto);

		request.makeRequestAsync(callback);
	}
}
