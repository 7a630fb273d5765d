/*
 * Static helpers send requests to the fines web service through WebRequest. Each public method
 * first calls initRequest, which builds a fresh request with retries, timeouts, an apikey header
 * and the target URL. The method then adds a "method" param that names the server operation, plus
 * its own params and "os", and sends the request asynchronously. Replies arrive only through the
 * given listener. All calls share one static request field, so every call replaces the request
 * built by the previous one.
 */
package com.ixnonia.mstd.modules.payfine;

import android.content.Context;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.net.webrequest.WebRequest.Method;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;

public class PayFineAPI {
    /**
     * Both URLs are built once, when the class loads, from WS_BASE_URL.
     */
    private static String STATIC_URL = SollenoApplication.WS_BASE_URL + "static/";
    private static String FINE_URL = SollenoApplication.WS_BASE_URL + "fines/";

    private static WebRequest request;

    private static void initRequest(String url, Context context) {
        // Up to 3 retries, with read and connection timeouts each set to 20 * 1000 = 20000.
        request = new WebRequest(context)
                .setMaxRetries(3)
                .setReadTimeout(20 * 1000)
                .setConnectionTimeout(20 * 1000);

        // The key always goes in a header; modules, nomenclator and payFine also send it as a
        // param, while the last three methods rely on the header alone.
        request.addHeader("apikey", SollenoApi.apikey);

        request.setRequestUrl(url);
    }

    public static void modules(Context context, WebRequestListener listener) {
        // This is the only call that goes to the static/ URL; every other method uses fines/.
        initRequest(STATIC_URL, context);

        request.addParam("method", "moduleStatuses");
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("os", "Android");
        request.makeRequestAsync(listener);
    }

    public static void nomenclator(Context context, WebRequestListener listener) {
        initRequest(FINE_URL, context);

        request.addParam("method", "nomenclator");
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }

    public static void payFine(Context context, int institutionId, String institutionName,
                               int institutionCountyId, String institutionCountyCode,
                               String institutionCUI, String institutionIBAN, String name, String address, String email, String phone, String cnp,
                               String pvSerial, String pvNumber, String issueDate, String viewDate, float payValue, String fineTypeId,
                               WebRequestListener listener) {
        initRequest(FINE_URL, context);

        // payFine is the only method that sets POST; the others keep WebRequest's default method.
        request.setMethod(Method.POST);
        request.addParam("method", "payFine");
        request.addParam("apikey", SollenoApi.apikey);

        // Server param names differ from the argument names. The county id and code become
        // district-id and district-code, pvSerial becomes batch, pvNumber becomes serial,
        // issueDate becomes release-date and viewDate becomes notice-date.
        request.addParam("district-id", institutionCountyId);
        request.addParam("district-code", institutionCountyCode);
        request.addParam("institution-id", institutionId);
        request.addParam("cui", institutionCUI);
        request.addParam("iban", institutionIBAN);
        request.addParam("institution-name", institutionName);
        request.addParam("name", name);
        request.addParam("address", address);
        request.addParam("cnp", cnp);
        request.addParam("batch", pvSerial);
        request.addParam("serial", pvNumber);
        request.addParam("release-date", issueDate);
        request.addParam("notice-date", viewDate);
        request.addParam("fine-type", fineTypeId);
        // The float payValue is sent under reduced-amount.
        request.addParam("reduced-amount", payValue);
        request.addParam("phone", phone);
        request.addParam("email", email);
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }

    public static void saveTerms(Context context, int fineId, WebRequestListener listener) {
        initRequest(FINE_URL, context);

        request.addParam("method", "saveTerms");
        // Here the key is the hyphenated fine-id with an int value, while getFineData sends a
        // String under fineId.
        request.addParam("fine-id", fineId);
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }

    public static void getFineData(Context context, String fineId, WebRequestListener listener) {
        initRequest(FINE_URL, context);

        request.addParam("method", "getFineData");
        request.addParam("fineId", fineId);
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }

    public static void getInstitutionData(Context context, String districtId, String localityId, String fineTypeId,
                                          WebRequestListener listener) {
        initRequest(FINE_URL, context);

        request.addParam("method", "getInstitutionData");
        // These params use the plain keys district, locality and fineType, unlike the hyphenated
        // keys payFine sends.
        request.addParam("district", districtId);
        request.addParam("locality", localityId);
        request.addParam("fineType", fineTypeId);
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }
}
