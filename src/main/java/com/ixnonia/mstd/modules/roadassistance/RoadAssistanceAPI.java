/*
 * Static wrappers for the road-assistance web service. Each public method first calls initRequest,
 * which replaces one shared static WebRequest carrying the api key, os and base URL. The method
 * then adds a "method" name plus its own parameters and starts the request asynchronously,
 * delivering the outcome to the caller's listener. validateStep takes its values from the shared
 * SollenoApplication.roadAssistanceOrderInfo rather than from arguments, so that object must be
 * filled before each step is validated. formatDate converts the stored start-date timestamp for
 * step 3.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;

public class RoadAssistanceAPI {

    /**
     * ERROR CODES
     * **/
    public static final int ERORR_CODE_PAYMENT_TYPE = 401;
    /**
     * Codes are grouped by form section: 401–405 order, 406–410 and 416–418 person, 419–424
     * company, 425–431 vehicle, 437–439 ownership. No constant here uses 411–415, 421 or 432–436,
     * and 422 is listed after 424.
     */
    public static final int ERORR_CODE_CARD_ID = 402;
    public static final int ERORR_CODE_VOUCHER = 403;
    public static final int ERORR_CODE_ORDER_ID = 404;

    public static final int ERORR_CODE_START_DATE = 405;

    public static final int ERORR_CODE_PERSON_LAST_NAME = 406;
    public static final int ERORR_CODE_PERSON_FIRST_NAME = 407;
    public static final int ERORR_CODE_PERSON_CNP = 408;
    public static final int ERORR_CODE_PERSON_DISTRICT = 409;
    public static final int ERORR_CODE_PERSON_CITY = 410;

    public static final int ERORR_CODE_PERSON_PHONE = 416;
    public static final int ERORR_CODE_PERSON_EMAIL = 417;
    public static final int ERORR_CODE_USER_TYPE = 418;

    public static final int ERORR_CODE_COMPANY_NAME = 419;
    public static final int ERORR_CODE_COMPANY_CUI = 420;
    public static final int ERORR_CODE_COMPANY_EMAIL = 423;
    public static final int ERORR_CODE_COMPANY_PHONE = 424;
    public static final int ERORR_CODE_COMPANY_CONTACT_NAME = 422;

    public static final int ERORR_CODE_VEHICLE_NUMBER = 425;
    public static final int ERORR_CODE_VEHICLE_CATEGORY = 426;
    public static final int ERORR_CODE_VEHICLE_BRAND = 427;
    public static final int ERORR_CODE_VEHICLE_MODEL = 428;
    public static final int ERORR_CODE_VEHICLE_YEAR = 429;
    public static final int ERORR_CODE_VEHICLE_SEATS = 430;
    public static final int ERORR_CODE_VEHICLE_COLOR = 431;

    public static final int ERORR_CODE_USER_TYPE2 = 437;
    public static final int ERORR_CODE_LEASING_COMPANY = 438;
    public static final int ERORR_CODE_USAGE_TYPE = 439;



    /**
     * Holds only the most recently built request, since every public method reassigns it through
     * initRequest.
     */
    private static WebRequest request;
    /**
     * Evaluated once at class initialization, so a later change to WS_BASE_URL is not picked up.
     */
    private static String ROAD_ASSISTANCE_URL = SollenoApplication.WS_BASE_URL + "asigurari/";

    /**
     * Up to three retries with 20-second connect and read timeouts. The api key goes out both as a
     * header and as a parameter.
     */
    private static void initRequest(Context context) {
        request = new WebRequest(context)
                .setMaxRetries(3)
                .setReadTimeout(20000)
                .setConnectionTimeout(20000);
        request.addHeader("apikey", SollenoApi.apikey);
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("os", "Android");
        request.setRequestUrl(ROAD_ASSISTANCE_URL);
    }

    public static void getProducts(Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "getProducts");
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * All four values are passed through unchanged as string parameters.
     */
    public static void checkVoucher(String voucherCode, String originalPrice, String productID, String paymentMethod, Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "checkVoucher");
        request.addParam("voucher", voucherCode);
        request.addParam("price", originalPrice);
        request.addParam("productId", productID);
        request.addParam("paymentMethod", paymentMethod);
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * Every map entry becomes a parameter, added in HashMap iteration order, which is unspecified.
     * The log line records parameter names only, not values.
     */
    public static void placeOrder(HashMap<String, String> orderParams, Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "placeOrder");
        for (String paramName : orderParams.keySet()) {
            Log.e("PLACE ORDER", "ADD PARAM [" + paramName + "]");
            request.addParam(paramName, orderParams.get(paramName));
        }
        request.makeRequestAsync(webRequestListener);
    }

    public static void getDistricts(Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "getDistricts");
        request.makeRequestAsync(webRequestListener);
    }

    public static void getCities(String districtID, Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "getCities");
        request.addParam("district", districtID);
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * The server method name, "autoCategory", differs from this method's name.
     */
    public static void getVehicleCategories(Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "autoCategory");
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * Step 1 sends vehicle fields, step 2 owner and company fields, and step 3 the start date and
     * external id. Any other step value sends only method and step.
     */
    public static void validateStep(int step, Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "validateStep");
        request.addParam("step", step);
        if (step == 1) {
            request.addParam("car_number", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoNumber);
            request.addParam("car_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory);
            request.addParam("car_brand_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand);
            request.addParam("car_model_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName);
            request.addParam("car_year", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoYear);
            request.addParam("car_seats", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoSeats);
            request.addParam("car_color_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColor);
            request.addParam("client_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwner);
            request.addParam("leasing_company", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoLeasingCompany);
            request.addParam("user_type", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserType);
        }
        else if (step == 2) {
            request.addParam("client_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwner);
            request.addParam("user_type", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserType);
            request.addParam("contact_last_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName);
            request.addParam("contact_first_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoFirstName);
            request.addParam("client_cnp", SollenoApplication.roadAssistanceOrderInfo.ownerInfoCNP);
            request.addParam("client_county_id", SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict);
            request.addParam("client_city_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoCityName);
            request.addParam("contact_phone", SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone);
            request.addParam("contact_email", SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail);
            request.addParam("company_name", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoName);
            request.addParam("company_cui", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCUI);
            request.addParam("client_adresa_de_corespondenta", ""); // always sent empty
            request.addParam("company_email", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail);
            request.addParam("company_phone", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone);
        }
        else if (step == 3) {
            // finalizationStartDate must be a millisecond string. If it can't be parsed,
            // start_date is sent as an empty string.
            request.addParam("start_date", formatDate(SollenoApplication.roadAssistanceOrderInfo.finalizationStartDate));
            // The locally held order id is sent under the name id_extern.
            request.addParam("id_extern", SollenoApplication.roadAssistanceOrderInfo.orderID);
        }
        request.makeRequestAsync(webRequestListener);
    }

    public static void confirmOrder(String orderID, Context context, WebRequest.WebRequestListener webRequestListener) {
        initRequest(context);
        request.addParam("method", "confirmOrder");
        // orderID is passed as given, under the name order_id.
        request.addParam("order_id", orderID);
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * Formats a millisecond timestamp string as yyyy-MM-dd; returns an empty string if it can't be parsed.
     */
    public static String formatDate(String timestamp) {
        // Stays empty if parsing fails, including for null input, because Long.parseLong(null)
        // throws NumberFormatException, which the catch absorbs.
        String dateStr = "";

        try {
            long time = Long.parseLong(timestamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance uses the device's default time zone, so the same timestamp can
            // fall on different dates. For example, "0" gives 1970-01-01 in UTC but 1969-12-31 in
            // any zone west of UTC.
            calendar.setTimeInMillis(time);
            dateStr = simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }
}
