/*
 * Registers the device with the web service and adds or removes its push token. Each call comes in
 * two forms: an instance method that blocks on a Request and returns the response text, and a
 * static method that posts through a WebRequest and reports to a listener. Both forms send the
 * same form fields, including the api key and the device id from UDID. The static forms share one
 * WebRequest field, which initRequest rebuilds on every call, so params must be added after
 * initRequest and before makeRequestAsync.
 */
package com.solleno.services;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.UDID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SentNotificationRegistration {
    /**
     * Endpoint for i_am and addPushDevice; both removal methods post to the account/ path instead.
     * Built once, at class load, from WS_BASE_URL.
     */
    private static String BASE_URL = SollenoApplication.WS_BASE_URL + "hello/";
    /**
     * Shared by all static calls and replaced by each one through initRequest.
     */
    private static WebRequest request;

    /**
     * Builds a fresh WebRequest with 3 retries and 20000 for both read and connection timeouts,
     * sends the api key as a header and sets the target URL. The HTTP method and params are left
     * to the caller.
     */
    private static void initRequest(String requestApi, Context context) {
        request = new WebRequest(context).setMaxRetries(3).setReadTimeout(20000).setConnectionTimeout(20000);
        request.addHeader("apikey", SollenoApi.apikey);
        request.setRequestUrl(requestApi);
    }


    /**
     * Blocking i_am call in which p is sent both as arg1 and as token. Any exception from the
     * Request is logged and turns the result into null, so null covers every failure.
     */
    public String startSendUpdate(Context context, String p) {
        String rasp = null;
        Logger.d("CALLED " + "hello/i_am");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("method", "i_am"));
        param.add(new BasicNameValuePair("apikey", SollenoApi.apikey));
        param.add(new BasicNameValuePair("arg1", p));
        param.add(new BasicNameValuePair("arg2", "android"));
        param.add(new BasicNameValuePair("udid", UDID.getDeviceID(context)));
        param.add(new BasicNameValuePair("token", p));
        param.add(new BasicNameValuePair("os-type", "ANDROID"));
        param.add(new BasicNameValuePair("vendor", Build.MANUFACTURER));
        param.add(new BasicNameValuePair("vendor-model", Build.MODEL));
        param.add(new BasicNameValuePair("os", "ANDROID"));

        try {
            Request r = new Request(context, BASE_URL, param, true);
            rasp = r.getResponse();
        } catch (Exception e) {
            Logger.d(e);
            rasp = null;
        }
        Logger.d("CALLED " + "hello/i_am", rasp);
        return rasp;
    }

    /**
     * Asynchronous i_am call that returns at once while the listener receives the outcome, so the
     * closing log line does not mean the request has finished.
     */
    public static void startSendUpdate(Context context, String p, WebRequest.WebRequestListener listener) {
        Logger.d("CALLING " + "hello/i_am");
        initRequest(BASE_URL, context);
        request.setMethod(WebRequest.Method.POST);
        request.addParam("method", "i_am");
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("arg1", p);
        request.addParam("arg2", "android");
        request.addParam("udid", UDID.getDeviceID(context));
        request.addParam("token", p);
        request.addParam("os-type", "ANDROID");
        request.addParam("vendor", Build.MANUFACTURER);
        request.addParam("vendor-model", Build.MODEL);
        request.addParam("os", "ANDROID");
        request.makeRequestAsync(listener);
        Logger.d("CALLED " + "hello/i_am");
    }

    /**
     * Blocking registration of a push token for a user id given as a string. Returns the response
     * text, or null after any exception.
     */
    public String addPushDevice(Context context, String user, String token) {
        String rasp = null;
        Logger.d("CALLED " + "hello/addPushDevice");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("method", "addPushDevice"));
        param.add(new BasicNameValuePair("apikey", SollenoApi.apikey));
        param.add(new BasicNameValuePair("token-push", token));
        param.add(new BasicNameValuePair("id-device", UDID.getDeviceID(context)));
        param.add(new BasicNameValuePair("id-user", user));
        param.add(new BasicNameValuePair("os", "ANDROID"));

        try {
            Request r = new Request(context, BASE_URL, param, true);
            rasp = r.getResponse();
        } catch (Exception e) {
            Logger.d(e);
            rasp = null;
        }
        Logger.d("CALLED " + "hello/addPushDevice", rasp);
        return rasp;
    }

    /**
     * Sends the same fields as the blocking form, but the user id here is an int.
     */
    public static void addPushDevice(final Context context, int user, final String token, WebRequest.WebRequestListener listener) {
        Logger.d("CALLING " + "hello/addPushDevice");
        initRequest(BASE_URL, context);
        request.setMethod(WebRequest.Method.POST);
        request.addParam("method", "addPushDevice");
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("token-push", token);
        request.addParam("id-device", UDID.getDeviceID(context));
        request.addParam("id-user", user);
        request.addParam("os", "ANDROID");

        request.makeRequestAsync(listener);
        Logger.d("CALLED " + "hello/addPushDevice");
    }

    /**
     * Sends method logout to the account/ endpoint with the push token, device id and user id.
     * Returns the response, or null after any exception.
     */
    public String removePushDevice(Context context, String user, String token) {
        String rasp = null;
        Logger.d("CALLED " + "hello/removePushDevice");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("method", "logout"));
        param.add(new BasicNameValuePair("apikey", SollenoApi.apikey));
        param.add(new BasicNameValuePair("token-push", token));
        param.add(new BasicNameValuePair("id-device", UDID.getDeviceID(context)));
        param.add(new BasicNameValuePair("id-user", user));
        param.add(new BasicNameValuePair("os", "ANDROID"));

        try {
            Request r = new Request(context, SollenoApplication.WS_BASE_URL + "account/", param, true);
            rasp = r.getResponse();
        } catch (Exception e) {
            Logger.d(e);
            rasp = null;
        }

        Logger.d("CALLED " + "hello/removePushDevice", rasp);
        return rasp;
    }

    /**
     * Asynchronous logout in which initRequest is pointed at account/ rather than BASE_URL.
     */
    public static void removePushDevice(Context context, int user, final String token, WebRequest.WebRequestListener listener) {
        Logger.d("CALLING " + "hello/removePushDevice");
        initRequest(SollenoApplication.WS_BASE_URL + "account/", context);
        request.setMethod(WebRequest.Method.POST);
        request.addParam("method", "logout");
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("token-push", token);
        request.addParam("id-device", UDID.getDeviceID(context));
        request.addParam("id-user", user);
        request.addParam("os", "ANDROID");

        request.makeRequestAsync(listener);
        Logger.d("CALLED " + "hello/removePushDevice");
    }
}
