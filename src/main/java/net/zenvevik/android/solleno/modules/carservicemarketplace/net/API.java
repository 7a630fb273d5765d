/*
 * Builds and sends the car-service marketplace web calls. Every call goes to one base URL and
 * names the server operation in a "method" parameter, next to "os" set to Android. All calls
 * except the photo upload reuse one static WebRequest that initRequest replaces, so each method
 * calls initRequest before adding parameters and ends by sending asynchronously to the caller's
 * listener. Request creation reads most of its values from the CSMDataStore singleton. The renew
 * and edit overloads take their values as arguments and differ mainly in which optional fields
 * they send.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.net.webrequest.WebRequest.Method;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;
import net.zenvevik.android.utils.Logger;

public class API {

    /**
     * All operations share this URL; the server tells them apart by the "method" parameter, not by
     * path.
     */
    private static String BASE_URL = SollenoApplication.WS_BASE_URL + "carservice/";

    /**
     * Holds the request being built. initRequest replaces it with a new object, so it only refers
     * to the request of the most recent call, and parameters from an earlier call are not carried
     * over.
     */
    private static WebRequest request;

    /**
     * Creates a fresh request with three retries and 20000 read and connect timeouts, and attaches
     * the API key as a header. It does not set the HTTP method, so callers that need POST or GET
     * set it afterwards.
     */
    private static void initRequest(String url, Context context) {
        request = new WebRequest(context)
                .setMaxRetries(3)
                .setReadTimeout(20000)
                .setConnectionTimeout(20000);

        request.addHeader("apikey", SollenoApi.apikey);
        request.setRequestUrl(url);
    }

    /**
     * Creates a new service request by POST from the wizard state held in CSMDataStore.
     * subcategoryID is handed to RequestUtils together with the request. timestampITP is a
     * millisecond epoch time, and 0 means no date. The store's judet, oras and masina are
     * dereferenced unconditionally and must be non-null, as must vin and phone, since isEmpty is
     * called on them.
     */
    public static void sendRequest(Context context, int categoryID, int[] subcategoryID, long timestampITP, WebRequestListener listener) {
        List<Category> categoryList = new ArrayList<Category>();
        initRequest(BASE_URL, context);
        request.setMethod(Method.POST);
        RequestUtils.addSubcategories(subcategoryID, request);

        request.addParam("method", "makeRequest");
        request.addParam("os", "Android");
        request.addParam("id-user", CSMDataStore.getInstance().userID);
        request.addParam("id-category", categoryID);
        // Uses the store's loaded categories when present; otherwise the list stays empty and the
        // fallback below fills it.
        if (CSMDataStore.getInstance().categoryList != null)
            categoryList = CSMDataStore.getInstance().categoryList;
        // fall back to the default categories when none were loaded
        if (categoryList == null || categoryList.isEmpty()) {
            categoryList = new ArrayList<Category>();
            categoryList.add(new Category(61, "Revizie"));
            categoryList.add(new Category(70, "ITP"));
            categoryList.add(new Category(60, "Reparatie auto"));
            categoryList.add(new Category(20, "Vulcanizare"));
            categoryList.add(new Category(99, "Alta problema"));
        }
        // Finds the category by ID to set the title; if no category matches, the loop ends without
        // adding any title parameter. For categoryID 99 the title is the store's free-text
        // tip_cerere instead of the category name, while for example ID 70 with the fallback list
        // gives the title "ITP".
        for (Category c : categoryList) {
            if (c.ID == categoryID) {
                if (categoryID == 99) {
                    request.addParam("title", CSMDataStore.getInstance().tip_cerere);
                } else {
                    request.addParam("title", c.name);
                }
                break;
            }
        }

        request.addParam("description", CSMDataStore.getInstance().descriere);
        request.addParam("location", CSMDataStore.getInstance().judet.getTypeId());
        request.addParam("id-locality", CSMDataStore.getInstance().oras.id);

        request.addParam("car-category", CSMDataStore.getInstance().masina.type.getTypeId());
        request.addParam("car-make", CSMDataStore.getInstance().masina.brand_id);
        request.addParam("car-model", CSMDataStore.getInstance().masina.model_id);
        request.addParam("car-number", CSMDataStore.getInstance().masina.registration_number);
        request.addParam("car-year", CSMDataStore.getInstance().masina.manufacture_year);
        // Each car field below prefers the value entered in the wizard and falls back to the saved
        // car. -1 marks an unset cmc, kw or km, 0 an unset fuel, and an empty string an unset vin
        // or phone. For example cmc = -1 sends masina.vehicle_info.engine_capacity, while cmc =
        // 1600 sends 1600. The car's info objects are read only when the fallback is taken.
        request.addParam("car-cc", CSMDataStore.getInstance().cmc != -1 ?
                CSMDataStore.getInstance().cmc :
                CSMDataStore.getInstance().masina.vehicle_info.engine_capacity);
        request.addParam("car-hp", CSMDataStore.getInstance().kw != -1 ?
                CSMDataStore.getInstance().kw :
                CSMDataStore.getInstance().masina.vehicle_info.power);
        request.addParam("car-fuel", CSMDataStore.getInstance().fuel != 0 ?
                CSMDataStore.getInstance().fuel :
                CSMDataStore.getInstance().masina.vehicle_info.fuel);
        request.addParam("car-vin", !CSMDataStore.getInstance().vin.isEmpty() ?
                CSMDataStore.getInstance().vin :
                CSMDataStore.getInstance().masina.vehicle_info.chassis);
        request.addParam("car-km", CSMDataStore.getInstance().km != -1 ?
                CSMDataStore.getInstance().km :
                CSMDataStore.getInstance().masina.usage_info.km_no);
        request.addParam("contact-phone", !CSMDataStore.getInstance().phone.isEmpty() ?
                CSMDataStore.getInstance().phone :
                CSMDataStore.getInstance().masina.owner_info.phone_no);

        // SimpleDateFormat uses the device's default time zone; the English locale keeps the
        // digits ASCII. The text is built even for 0, but the next step discards it in that case.
        Date date = new Date(timestampITP);
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateText = df2.format(date);

        request.addParam("itp-valid-for", timestampITP == 0 ? "" : dateText);
        // The boolean is sent as 1 or 0.
        request.addParam("service-history", CSMDataStore.getInstance().attach_service_history ? 1 : 0);

        request.makeRequestAsync(listener);
    }

    /**
     * Only the method and os parameters are sent.
     */
    public static void virtualTour(Context context, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        request.addParam("method", "virtualTour");
        request.addParam("os", "Android");
        request.makeRequestAsync(listener);
    }

    /**
     * Takes the user id from the general DataStore user rather than from CSMDataStore, so
     * DataStore's user must be set.
     */
    public static void countUnreadOffers(Context context, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        request.addParam("method", "countUnreadOffers");
        request.addParam("os", "Android");
        request.addParam("id-user", DataStore.getInstance().user.idUser);
        request.makeRequestAsync(listener);
    }

    public static void getRequests(Context context, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "getRequests");
        request.addParam("os", "Android");
        // If the store instance is null, the request still goes out, with user id 0.
        if (CSMDataStore.getInstance() != null) {
            request.addParam("id-user", CSMDataStore.getInstance().userID);
        } else {
            request.addParam("id-user", 0);
        }

        request.makeRequestAsync(listener);
    }

    /**
     * offerID is sent under the id-request key; getMessages, readMessages and readOffers below do
     * the same.
     */
    public static void getOffers(Context context, int offerID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "getOffers");
        request.addParam("os", "Android");
        request.addParam("id-request", offerID);

        request.makeRequestAsync(listener);
    }

    public static void getMessages(Context context, int offerID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "getMessages");
        request.addParam("os", "Android");
        request.addParam("id-request", offerID);

        request.makeRequestAsync(listener);
    }

    /**
     * Sends the same parameters as getMessages and differs only in the method name.
     */
    public static void readMessages(Context context, int offerID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "readMessages");
        request.addParam("os", "Android");
        request.addParam("id-request", offerID);

        request.makeRequestAsync(listener);
    }

    /**
     * Sends the same parameters as getOffers and differs only in the method name.
     */
    public static void readOffers(Context context, int offerID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "readOffers");
        request.addParam("os", "Android");
        request.addParam("id-request", offerID);

        request.makeRequestAsync(listener);
    }

    /**
     * Renews a request with every optional car field. Empty values are replaced before sending: an
     * empty description becomes "-", carCC "0" becomes 1, any carKm at or below 0 becomes 1, and
     * carFuel 0 becomes 2, so for example carKm = -5 goes out as 1. Unlike sendRequest,
     * timestampITI is sent as the raw number, or as an empty string when at or below 0.
     * description and carCC must be non-null because equals is called on them.
     */
    public static void renewRequest(Context context, String title, int offerID, int location, int idLocality, String description, int carFuel
            , String carCC, long carKm, long carKW, String carVIN, String carPhone, boolean history, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "renewRequest");
        request.addParam("os", "Android");
        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", offerID);
        request.addParam("description", description.equals("") ? "-" : description);
        request.addParam("car-cc", carCC.equals("0") ? 1 : carCC);
        request.addParam("car-km", carKm <= 0 ? 1 : carKm);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);
        request.addParam("car-hp", carKW);
        request.addParam("car-vin", carVIN);
        request.addParam("contact-phone", carPhone);

        request.addParam("itp-valid-for", timestampITI <= 0 ? "" : timestampITI);
        request.addParam("service-history", history ? 1 : 0);
        request.makeRequestAsync(listener);
    }

    /**
     * Same as the full renewRequest but without car-hp and car-vin; contact-phone is still sent.
     */
    public static void renewRequest(Context context, String title, int offerID, int location, int idLocality, String description, int carFuel
            , String carCC, long carKm, String carPhone, boolean history, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "renewRequest");
        request.addParam("os", "Android");
        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", offerID);
        request.addParam("description", description.equals("") ? "-" : description);
        request.addParam("car-cc", carCC.equals("0") ? 1 : carCC);
        request.addParam("car-km", carKm <= 0 ? 1 : carKm);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);
        request.addParam("contact-phone", carPhone);

        request.addParam("itp-valid-for", timestampITI <= 0 ? "" : timestampITI);
        request.addParam("service-history", history ? 1 : 0);
        request.makeRequestAsync(listener);
    }

    /**
     * Applies the same replacements as the other renewRequest overloads but sends neither
     * horsepower, VIN nor phone.
     */
    public static void renewRequest(Context context, String title, int offerID, int location, int idLocality, String description, int carFuel
            , String carCC, long carKm, boolean history, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "renewRequest");
        request.addParam("os", "Android");
        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", offerID);
        request.addParam("description", description.equals("") ? "-" : description);
        request.addParam("car-cc", carCC.equals("0") ? 1 : carCC);
        request.addParam("car-km", carKm <= 0 ? 1 : carKm);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);

        request.addParam("itp-valid-for", timestampITI <= 0 ? "" : timestampITI);
        request.addParam("service-history", history ? 1 : 0);
        request.makeRequestAsync(listener);
    }

    /**
     * The notification value is passed through unchanged as status for the given request.
     */
    public static void setNotification(Context context, int offerID, int notification, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "setNotification");
        request.addParam("os", "Android");
        request.addParam("status", notification);
        request.addParam("id-request", offerID);
        request.makeRequestAsync(listener);
    }

    /**
     * Edits a request by POST and sends description, carKm and carCC unchanged; only carFuel 0 is
     * replaced, by 2. An itp timestamp of 0 is sent as an empty string, and any other value,
     * negatives included, as the raw number.
     */
    public static void editRequest(Context context, String title, int requestID, int location, int idLocality, String description, int carFuel
            , int carCC, long carKm, int carKW, String carVIN, String carPhone, boolean serviceHistory, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("car-km", carKm);
        request.addParam("car-cc", carCC);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);
        request.addParam("car-hp", carKW);
        request.addParam("car-vin", carVIN);
        request.addParam("contact-phone", carPhone);

        request.addParam("itp-valid-for", timestampITI == 0 ? "" : timestampITI);
        request.addParam("service-history", serviceHistory ? 1 : 0);

        request.makeRequestAsync(listener);
    }

    /**
     * Same fields as the previous overload plus the subcategories, which RequestUtils adds before
     * the HTTP method and the other parameters are set.
     */
    public static void editRequest(Context context, int[] subcategories, String title, int requestID, int location, int idLocality, String description, int carFuel
            , int carCC, long carKm, int carKW, String carVIN, String carPhone, boolean serviceHistory, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        RequestUtils.addSubcategories(subcategories, request);
        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("car-km", carKm);
        request.addParam("car-cc", carCC);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);
        request.addParam("car-hp", carKW);
        request.addParam("car-vin", carVIN);
        request.addParam("contact-phone", carPhone);

        request.addParam("itp-valid-for", timestampITI == 0 ? "" : timestampITI);
        request.addParam("service-history", serviceHistory ? 1 : 0);

        request.makeRequestAsync(listener);
    }

    /**
     * Takes the same parameters as the first editRequest except that carKW comes before carKm.
     * Only the position of the long argument selects this overload; a call with int values in both
     * positions matches both overloads and does not compile.
     */
    public static void editRequest(Context context, String title, int requestID, int location, int idLocality, String description, int carFuel
            , int carCC, int carKW, long carKm, String carVIN, String carPhone, boolean serviceHistory, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("car-fuel", carFuel == 0 ? 2 : carFuel);
        request.addParam("car-cc", carCC);
        request.addParam("car-hp", carKW);
        request.addParam("car-km", carKm);
        request.addParam("car-vin", carVIN);
        request.addParam("contact-phone", carPhone);

        request.addParam("itp-valid-for", timestampITI == 0 ? "" : timestampITI);
        request.addParam("service-history", serviceHistory ? 1 : 0);

        request.makeRequestAsync(listener);
    }

    /**
     * Edits only title, location, description, phone and itp date; it sends no car fields and no
     * service-history.
     */
    public static void editRequest(Context context, String title, int requestID, int location, int idLocality, String description, String carPhone, long timestampITI, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("contact-phone", carPhone);
        request.addParam("itp-valid-for", timestampITI == 0 ? "" : timestampITI);
        request.makeRequestAsync(listener);
    }

    /**
     * Sends engine capacity, km and service-history, but no phone, fuel or itp date.
     */
    public static void editRequest(Context context, String title, int requestID, int location, int idLocality, String description, int carCC, long carKm, boolean history, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("car-cc", carCC);
        request.addParam("car-km", carKm);
        request.addParam("service-history", history ? 1 : 0);

        request.makeRequestAsync(listener);
    }

    /**
     * Edits only the text fields, the location and the phone.
     */
    public static void editRequest(Context context, String title, int requestID, int location, int idLocality, String description, String carPhone, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "editRequest");
        request.addParam("os", "Android");

        request.addParam("title", title);
        request.addParam("location", location);
        request.addParam("id-locality", idLocality);
        request.addParam("id-request", requestID);
        request.addParam("description", description);
        request.addParam("contact-phone", carPhone);
        request.makeRequestAsync(listener);
    }

    /**
     * The sender is the CSMDataStore user, so the store instance must exist.
     */
    public static void addMessage(Context context, String message, int requestID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "addMessage");
        request.addParam("os", "Android");
        request.addParam("id-request", requestID);
        request.addParam("id-user", CSMDataStore.getInstance().userID);
        request.addParam("message", message);
        request.makeRequestAsync(listener);
    }

    /**
     * Sends both the request and the chosen offer IDs together with the contact details; available
     * is passed through as given.
     */
    public static void acceptOffer(Context context, String available, int offerID, int requestID, String name, String phone, String email, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.addParam("method", "acceptOffer");
        request.addParam("os", "Android");
        request.addParam("id-request", requestID);
        request.addParam("id-offer", offerID);
        request.addParam("name", name);
        request.addParam("phone", phone);
        request.addParam("email", email);
        request.addParam("available", available);
        request.makeRequestAsync(listener);
    }

    /**
     * Deletes by request ID using POST.
     */
    public static void deleteRequest(Context context, int requestID, WebRequestListener listener) {
        initRequest(BASE_URL, context);

        request.setMethod(Method.POST);
        request.addParam("method", "deleteRequest");
        request.addParam("os", "Android");
        request.addParam("id-request", requestID);
        request.makeRequestAsync(listener);
    }

    /**
     * The only call that sets GET explicitly; judetID is sent as id-district.
     */
    public static void getLocalities(Context context, int judetID, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        request.setMethod(Method.GET);

        request.addParam("method", "getLocalities");
        request.addParam("os", "Android");
        request.addParam("id-district", judetID);
        request.makeRequestAsync(listener);
    }

    /**
     * The id is sent under the generic arg1 key to the getLocationByIdUser method.
     */
    public static void getLocationById(Context context, long id, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        request.addParam("method", "getLocationByIdUser");
        request.addParam("os", "Android");
        request.addParam("arg1", id);

        request.makeRequestAsync(listener);
    }

    /**
     * Sends no parameters beyond method and os.
     */
    public static void nomenclator(Context context, WebRequestListener listener) {
        initRequest(BASE_URL, context);
        request.addParam("method", "nomenclator");
        request.addParam("os", "Android");

        request.makeRequestAsync(listener);
    }

    /***
     * Upload photos; remote ones are sent back by name as old-photos.
     */
    public static void uploadPhoto(int requestID, List<String> photos, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Collects the file names of remote photos, each followed by ';', for the old-photos
        // field.
        String oldPhotos = "";
        // Stays true only while no local file has been met. It decides between "deleteAll"
        // and "" when no remote names were collected.
        boolean delete = true;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(3, 20000);

        RequestParams params = new RequestParams();
        // Unlike the WebRequest calls, this path builds its own client, so the API key travels as
        // a form field instead of a header.
        params.put("apikey", SollenoApi.apikey);
        params.put("method", "upPhoto");
        params.put("os", "Android");
        params.put("id-request", String.valueOf(requestID));
        // i counts every non-empty entry, remote or local, so local files are keyed by their
        // position in the list and the file keys can skip numbers. For example, [remote, local]
        // sends the local photo as file1.
        int i = 0;
        for (String photo : photos) {
            try {
                // Empty entries are skipped without advancing i.
                if (photo.length() > 0) {
                    Log.e("CSM API", "photo to upload *** " + photo);
                    if (photo.startsWith("http://") || photo.startsWith("https://")) {
                        int idx = photo.lastIndexOf('/');
                        oldPhotos += photo.substring(idx + 1) + ";";
                    } else {
                        params.put("file" + i, new File(photo), "image/png");
                        delete = false;
                    }
                    i++;
                }
            } catch (FileNotFoundException e) {
                delete = false;
                Logger.e(e);
            }
        }

        // Strips the trailing ';', so "a.jpg;b.jpg;" becomes "a.jpg;b.jpg". With no remote names,
        // an empty or all-blank list sends deleteAll, and a list with any local file sends an
        // empty string. A lone ";" from a URL ending in '/' fails the length test and falls
        // through to those two cases.
        if (oldPhotos.length() > 1) {
            params.put("old-photos", oldPhotos.substring(0, oldPhotos.length() - 1));
        } else if (delete) {
            params.put("old-photos", "deleteAll");
        } else {
            params.put("old-photos", "");
        }

        Log.e("CSM API", "old-photos = " + oldPhotos);
        // Posts to the same base URL as the WebRequest calls, and the given handler receives the
        // response.
        client.post(BASE_URL, params, asyncHttpResponseHandler);
    }
}
