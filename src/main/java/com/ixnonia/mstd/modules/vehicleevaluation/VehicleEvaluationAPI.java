/*
 * Builds and sends asynchronous requests to the vehicle evaluation web service, with one static
 * method per server "method" value. Each request method first calls initRequest, which replaces
 * the shared static request with a new WebRequest that carries the retry, timeout, api key and OS
 * settings. The method then adds its own "method" parameter and arguments, and passes the listener
 * to makeRequestAsync. The lookup methods form a chain in which each later lookup also sends the
 * ids chosen in earlier ones. sendOrder and getPrices send a whole order, and the last two methods
 * keep a local evaluation count in Preferences.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.Context;

import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;

public class VehicleEvaluationAPI {

    /**
     * Built once, when the class is initialised, by appending the service path to WS_BASE_URL; a
     * later change to WS_BASE_URL does not reach this value.
     */
    private static String VEHICLE_EVALUATION_URL = SollenoApplication.WS_BASE_URL + "vezicatface/";

    /**
     * These values are meant for sendOrder's sendOrderMethod argument, where they become the
     * "method" parameter.
     */
    public static String SEND_ORDER_METHOD_VALIDATE_DATA = "validateData";
    public static String SEND_ORDER_METHOD_SAVE_DATA = "saveData";
    public static String SEND_ORDER_METHOD_GET_PRICES = "getPrices";


    /**
     * Holds only the most recently built request, because every public request method overwrites
     * it through initRequest.
     */
    private static WebRequest request;

    /**
     * Builds a fresh WebRequest on each call, so parameters added by an earlier call never carry
     * into the next one. It sets at most 3 retries and values of 20000 for both timeouts, then
     * adds the parameters common to every call.
     */
    private static void initRequest(Context ctx) {
        request = new WebRequest(ctx)
                .setMaxRetries(3)
                .setReadTimeout(20000)
                .setConnectionTimeout(20000);
        // The api key goes out twice: once as a header and once as a request parameter.
        request.addHeader("apikey", SollenoApi.apikey);
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("os", "Android");
        request.setRequestUrl(VEHICLE_EVALUATION_URL);
    }

    /**
     * Sends only the common parameters plus the "method" name; no lookup arguments are needed.
     */
    public static void getNomenclator(Context ctx, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);
        request.addParam("method", "nomenclator");

        request.makeRequestAsync(requestListener);
    }


    public static void getManufacturers(Context ctx, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getManufacturers");

        request.makeRequestAsync(requestListener);
    }


    /**
     * The id from the manufacturer list is sent under the hyphenated key "manufacturer-id".
     */
    public static void getModel(Context ctx, String manufacturerId, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getModel");
        request.addParam("manufacturer-id", manufacturerId);

        request.makeRequestAsync(requestListener);
    }


    /**
     * Years are looked up by generation and model id; the manufacturer id is not sent.
     */
    public static void getYears(Context ctx, String generationId, String modelId, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getYears");

        request.addParam("generation-id", generationId);
        request.addParam("model-id", modelId);

        request.makeRequestAsync(requestListener);
    }


    /**
     * Adds the chosen year to the generation and model ids used for getYears.
     */
    public static void getEngine(Context ctx, String generationId, String modelId, String year, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getEngine");

        request.addParam("generation-id", generationId);
        request.addParam("model-id", modelId);
        request.addParam("year", year);

        request.makeRequestAsync(requestListener);
    }


    /**
     * The engine argument is sent under the short key "eng", next to the fuel and the ids used for
     * getEngine.
     */
    public static void getChassis(Context ctx, String generationId, String modelId, String year, String fuel, String engine, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getChassis");

        request.addParam("generation-id", generationId);
        request.addParam("model-id", modelId);
        request.addParam("year", year);
        request.addParam("fuel", fuel);
        request.addParam("eng", engine);

        request.makeRequestAsync(requestListener);
    }


    /**
     * Needs every earlier choice in the chain plus the chassis id from the getChassis step.
     */
    public static void getEquipment(Context ctx, String generationId, String modelId, String year, String fuel, String chassisId, String engine, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getEquipment");

        request.addParam("generation-id", generationId);
        request.addParam("model-id", modelId);
        request.addParam("year", year);
        request.addParam("fuel", fuel);
        request.addParam("chassis-id", chassisId);
        request.addParam("eng", engine);

        request.makeRequestAsync(requestListener);
    }


    /**
     * sendOrderMethod picks the server action, for example SEND_ORDER_METHOD_VALIDATE_DATA or
     * SEND_ORDER_METHOD_SAVE_DATA, and the order fields use camelCase keys. With a null orderInfo,
     * only the method and common parameters are sent. With a non-null one, manufacturer, model,
     * engine, urbanUsage, timeFrame, serviceType, partsOrigin, chassis, equipment and ageRange
     * must all be non-null, because their fields are read without checks.
     */
    public static void sendOrder(Context ctx, VehicleEvaluationOrderInfo orderInfo, String sendOrderMethod, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", sendOrderMethod);

        if (orderInfo != null) {
            request.addParam("manufacturerId", orderInfo.manufacturer.id);
            request.addParam("manufacturerSlug", orderInfo.manufacturer.slug);
            request.addParam("modelId", orderInfo.model.id);
            request.addParam("modelName", orderInfo.model.generationName);
            request.addParam("generationId", orderInfo.model.generationId);
            request.addParam("year", orderInfo.year);
            request.addParam("month", orderInfo.month);
            request.addParam("engineTitle", orderInfo.engine.title);
            request.addParam("engineFuel", orderInfo.engine.fuel);
            request.addParam("mileage", orderInfo.mileage);
            request.addParam("yearlyMileage", orderInfo.yearlyMileage);
            request.addParam("cityPercentage", orderInfo.urbanUsage.key);
            request.addParam("howManyYears", orderInfo.timeFrame.key);
            request.addParam("service", orderInfo.serviceType.key);
            request.addParam("parts", orderInfo.partsOrigin.key);
            request.addParam("chassisId", orderInfo.chassis.id);
            request.addParam("equipmentId", orderInfo.equipment.id);
            request.addParam("ageRange", orderInfo.ageRange.key);
            request.addParam("county", orderInfo.county);
            request.addParam("email", orderInfo.email);
            request.addParam("phone", orderInfo.phone);

            // Each option becomes one parameter named after its key. For example, a selected
            // option with key "ac" sends options[ac]=1, and an unselected one sends options[ac]=0.
            // A null or empty list adds nothing.
            if (orderInfo.options != null && orderInfo.options.size() > 0) {
                int len = orderInfo.options.size();

                for (int i = 0; i < len; i++) {
                    request.addParam("options[" + orderInfo.options.get(i).key + "]", orderInfo.options.get(i).selected ? "1" : "0");
                }
            }
        }

        request.makeRequestAsync(requestListener);
    }


    /**
     * Sends the same order data as sendOrder, but under hyphenated keys, and also sends the order
     * id. That id is the one saveData stores on the shared order info after a successful save.
     */
    public static void getPrices(Context ctx, VehicleEvaluationOrderInfo orderInfo, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);
        request.addParam("method", "getPrices");

        if (orderInfo != null) {
            request.addParam("order-id", orderInfo.id);

            request.addParam("manufacturer-id", orderInfo.manufacturer.id);
            request.addParam("manufacturer-slug", orderInfo.manufacturer.slug);
            request.addParam("model-id", orderInfo.model.id);
            request.addParam("model-name", orderInfo.model.generationName);
            request.addParam("generation-id", orderInfo.model.generationId);

            request.addParam("year", orderInfo.year);
            request.addParam("month", orderInfo.month);

            request.addParam("engine-title", orderInfo.engine.title);
            request.addParam("engine-fuel", orderInfo.engine.fuel);
            request.addParam("mileage", orderInfo.mileage);
            request.addParam("yearly-mileage", orderInfo.yearlyMileage);
            request.addParam("city-percentage", orderInfo.urbanUsage.key);

            request.addParam("how-many-years", orderInfo.timeFrame.key);
            request.addParam("service", orderInfo.serviceType.key);
            request.addParam("parts", orderInfo.partsOrigin.key);

            request.addParam("chassis-id", orderInfo.chassis.id);
            // The chassis id is sent under two keys, "chassis-id" and "chassi-id".
            request.addParam("chassi-id", orderInfo.chassis.id);
            request.addParam("equipment-id", orderInfo.equipment.id);
            request.addParam("age-range", orderInfo.ageRange.key);

            request.addParam("county", orderInfo.county);
            request.addParam("email", orderInfo.email);
            request.addParam("phone", orderInfo.phone);

            if (orderInfo.options != null && orderInfo.options.size() > 0) {
                int len = orderInfo.options.size();

                for (int i = 0; i < len; i++) {
                    request.addParam("options[" + orderInfo.options.get(i).key + "]", orderInfo.options.get(i).selected ? "1" : "0");
                }
            }
        }

        request.makeRequestAsync(requestListener);
    }


    public static void getOptions(Context ctx, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "getOptions");

        request.makeRequestAsync(requestListener);
    }

    /**
     * Maps the arguments onto the server's parameter names: userEmail, fileType, data and evalId.
     */
    public static void sendMail(Context ctx, String email, String pdfType, String fullData, String orderId, WebRequest.WebRequestListener requestListener) {
        initRequest(ctx);

        request.addParam("method", "sendMail");

        request.addParam("userEmail", email);
        request.addParam("fileType", pdfType);
        request.addParam("data", fullData);
        request.addParam("evalId", orderId);

        request.makeRequestAsync(requestListener);
    }

    /**
     * Reads through a new Preferences each time, and turns any negative stored value into 0; a
     * stored -1, for example, is returned as 0.
     */
    public static int getEvaluationsCount(Context ctx) {
        Preferences preferences = new Preferences(ctx);

        int count = preferences.getVehicleEvaluationCount();

        return  count < 0 ? 0 : count;
    }

    /**
     * Stores the count exactly as given. A negative value is kept, but getEvaluationsCount reads
     * it back as 0.
     */
    public static void setEvaluationsCount(Context ctx, int count) {
        Preferences preferences = new Preferences(ctx);

        preferences.setVehicleEvaluationCount(count);
    }

}
