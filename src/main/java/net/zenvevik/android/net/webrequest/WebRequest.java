/*
 * Builds and sends one HTTP request on Android, with an optional response cache and an optional
 * retrying background mode. Callers set the URL, method, params, cookies, headers, body and
 * timeouts through chained setters, then call makeRequest to block or makeRequestAsync to run on a
 * new thread. makeRequest first checks the cache. It then builds the URL, opens an
 * HttpURLConnection, applies properties, writes a body for POST or PUT, and wraps the outcome in a
 * Response whose Status tells success from each failure kind. The async path shares and decrements
 * the maxRetries field, so that count is used up by one async call.
 */
package net.zenvevik.android.net.webrequest;

import android.Manifest.permission;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.zenvevik.android.net.webrequest.WebRequest.Response.Status;
import net.zenvevik.android.net.webrequest.caching.CachedRequest;
import net.zenvevik.android.net.webrequest.caching.WebRequestCacheAccess;
import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.ManifestUtils;

import org.json.JSONException;
import org.json.JSONTokener;

public class WebRequest {

    public static final String UTF8 = "UTF-8";
    /**
     * Durations are in milliseconds: 60,000 for a minute, 3,600,000 for an hour and 86,400,000 for
     * a day, all within int range. They are meant for setCachingEnabled.
     */
    public static final int CACHE_ONE_MINUTE = 60 * 1000;
    public static final int CACHE_ONE_HOUR = CACHE_ONE_MINUTE * 60;
    public static final int CACHE_ONE_DAY = CACHE_ONE_HOUR * 24;
    private static final String[] requiredPermissions = {
            permission.INTERNET,
            permission.ACCESS_NETWORK_STATE
    };
    private Method method;
    /**
     * Used as the query string for GET. For other methods it is used as the body and cache key
     * only when postData is null.
     */
    private HashMap<String, Object> params;
    private HashMap<String, Object> cookies;
    private HashMap<String, Object> headers;
    private String requestUrl;
    private String userAgent;
    private String postData;
    
    //SSL stuff
    private SSLSocketFactory sslSocketFactory;

    private WebRequestListener webRequestListener;
    /**
     * Read and decremented by the async loop. The default 0 still yields one attempt, because the
     * loop decrements before it tests.
     */
    private int maxRetries = 0;
    private int artificialDelay = 0;
    /**
     * Both timeouts default to 10,000 ms and are passed straight to the connection.
     */
    private int connectionTimeout = 10000;
    private int readTimeout = 10000;
    private boolean cachingEnabled = false;
    private long cacheDuration = 0;
    private Context context;

    public WebRequest(Context context, String requestUrl, HashMap<String, Object> params, Method method) {
        // Fails fast with IllegalStateException when the manifest lacks either permission, so no
        // request object exists without them.
        if (!ManifestUtils.hasPermissions(context, requiredPermissions)) {
            throw new IllegalStateException("Application must define INTERNET and ACCESS_NETWORK_STATE permissions");
        }
        this.context = context;
        this.requestUrl = requestUrl;
        this.params = params;
        this.method = method;
    }

    public WebRequest(Context context) {
        // The short constructors default to GET with no params. The URL can be supplied later
        // through setRequestUrl.
        this(context, null, null, Method.GET);
    }

    public WebRequest(Context context, String requestUrl) {
        this(context, requestUrl, null, Method.GET);
    }

    public WebRequest(Context context, String requestUrl, Method method) {
        this(context, requestUrl, null, method);
    }

    /**
     * Interface definition for a callback to be invoked when response for async request arrived.
     */
    public static interface WebRequestListener {
        public void onRequestSuccessful(Response response);

        public void onError(Response.Status requestStatus, Response response);
    }

    /**
     * Set listener for async request
     *
     * @param webRequestListener WebRequestListener implementation
     */
    public WebRequest setWebRequestListener(WebRequestListener webRequestListener) {
        this.webRequestListener = webRequestListener;
        return this;
    }

    /**
     * Set artificial delay, only applied in debug builds
     *
     * @param artificialDelay delay time in miliseconds
     */
    public WebRequest setArtificialDelay(int artificialDelay) {
        // The value is stored only when DevelopmentUtils.isInDebugMode returns true, so the sleep
        // in makeRequest is otherwise skipped.
        if (DevelopmentUtils.isInDebugMode())
            this.artificialDelay = artificialDelay;
        return this;
    }

    /**
     * Set connection timeout
     *
     * @param connectionTimeout timeout in miliseconds
     */
    public WebRequest setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    /**
     * Set read timeout for data
     *
     * @param readTimeout timeout in miliseconds
     */
    public WebRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Maximal number of requests attempt.
     *
     * @param maxRetries maximal num of requests
     */
    public WebRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public WebRequest setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public WebRequest setMethod(Method method) {
        this.method = method;
        return this;
    }

    public WebRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public WebRequest setParams(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    public WebRequest addParam(String name, Object value) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(name, value);
        return this;
    }

    public WebRequest setCookies(HashMap<String, Object> cookies) {
        this.cookies = cookies;
        return this;
    }

    public WebRequest addCookie(String name, Object value) {
        if (cookies == null) {
            cookies = new HashMap<String, Object>();
        }
        cookies.put(name, value);
        return this;
    }

    public WebRequest setHeaders(HashMap<String, Object> headers) {
        this.headers = headers;
        return this;
    }

    public WebRequest addHeader(String name, Object value) {
        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        headers.put(name, value);
        return this;
    }

    public WebRequest setPostData(String postData) {
        this.postData = postData;
        return this;
    }

    /**
     * Caching is switched on only here, and there is no setter that turns it off. For example,
     * CACHE_ONE_HOUR makes a saved response valid for 3,600,000 ms.
     */
    public WebRequest setCachingEnabled(int cacheDuration) {
        this.cachingEnabled = true;
        this.cacheDuration = cacheDuration;
        return this;
    }

    public WebRequest setSSLSocketFactory(SSLSocketFactory socketFactory) {
        this.sslSocketFactory = socketFactory;
        return this;
    }

    /**
     * Make request asynchronously
     *
     * @param webRequestListener handler for callback
     */
    public void makeRequestAsync(WebRequestListener webRequestListener) {
        setWebRequestListener(webRequestListener);
        makeRequestAsync();
    }

    /**
     * Make asynchronous request
     */
    public void makeRequestAsync() {
        // The Handler binds to the Looper of the thread calling makeRequestAsync, so listener
        // callbacks run on that thread, which must have a Looper.
        final Handler h = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                Response response = (Response) msg.obj;
                if (webRequestListener != null) {
                    if (response.status == Status.OK) {
                        webRequestListener.onRequestSuccessful(response);
                    } else if (maxRetries > 0) {
                        return false;
                    } else {
                        webRequestListener.onError(response.status, response);
                    }
                }
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean responseSuccessfull = false;
                while (!responseSuccessfull) {
                    // With maxRetries 3, failures count it down to 2, 1 and 0, giving three
                    // attempts before the last response is sent. Any OK response jumps the count
                    // to 0 and is sent at once.
                    maxRetries--;
                    Logger.d("WebRequest tries left:", maxRetries);
                    Message message = h.obtainMessage();
                    message.obj = makeRequest();
                    if (((Response) message.obj).status == Status.OK) {
                        maxRetries = 0;
                    }
                    if (maxRetries <= 0) {
                        h.sendMessage(message);
                        responseSuccessfull = true;
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Make synchronous request
     *
     * @return Filled response if successful, otherwise a response carrying the error status and message
     */
    public Response makeRequest() {
        WebRequestCacheAccess cacheAccess = null;
        CachedRequest cachedRequest = null;
        boolean doCacheUpdate = false;

        if (cachingEnabled) {
            cacheAccess = new WebRequestCacheAccess(context);
            // The cache key is the raw requestUrl, the method name and getPostData(), so GET
            // entries are keyed by their params even though those travel in the URL.
            cachedRequest = cacheAccess.getCachedRequest(requestUrl, method.toString(), getPostData());

            if (cachedRequest != null) {
                doCacheUpdate = true;
                // A hit is served when it has not expired, or when there is no network even if it
                // has expired. An expired entry with network access falls through to a fresh
                // fetch. doCacheUpdate makes that fetch update the existing row instead of
                // inserting a new one.
                if (cachedRequest.expires > System.currentTimeMillis() || !ConnectivityUtils.hasNetworkConnection(context)) {
                    return responseFromCache(cachedRequest);
                }
            } else {
                // This empty entry is filled by populateCachedRequest only after a successful
                // fetch and then inserted.
                cachedRequest = new CachedRequest();
            }
        }

        String urlString = getFinalRequestUrl();
        Logger.i(urlString);
        Response response = new Response();
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            Logger.e(e);
            return response.setStatus(Status.INVALID_URL, e.getMessage());
        }

        if (artificialDelay != 0) {
            try {
                Thread.sleep(artificialDelay);
            } catch (InterruptedException ignore) {
            }
        }

        HttpURLConnection connection = null;
        try {
            // The connection is not opened until getResponseCode or a stream call. The properties,
            // timeouts, method and body below must therefore be set first.
            connection = (HttpURLConnection) url.openConnection();
            
            //if there's a ssl socket factory set, and the connection is a HttpsURLConnection then set it
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            	((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            
            setRequestProperties(connection);

            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);

            connection.setRequestMethod(method.toString());
            connection.setDoInput(true);

            // DELETE sends no body, and it does not put params in the URL either, since
            // getFinalRequestUrl appends them only for GET.
            if (method == Method.POST || method == Method.PUT) {
                writePostData(connection);
            }

            // getResponseCode sends the request and waits for the status line.
            response.responseCode = connection.getResponseCode();

            // Only 2xx codes are OK. For example, 304 or 404 becomes HTTP_ERROR, with the error
            // stream's text (or null) as content.
            if (response.isResponseCodeSuccessful()) {
                response.status = Status.OK;
                response.content = readStream(connection.getInputStream());
                // Only successful responses are cached. Failures leave any existing entry
                // untouched.
                if (cachingEnabled) {
                    populateCachedRequest(cachedRequest, response);
                    // save or update cache
                    if (doCacheUpdate) {
                        cacheAccess.update(cachedRequest);
                    } else {
                        cacheAccess.insert(cachedRequest);
                    }
                }
            } else {
                response.status = Status.HTTP_ERROR;
                response.content = readStream(connection.getErrorStream());
            }


        } catch (SocketTimeoutException e) {
            Logger.e(e);
            response = response.setStatus(Status.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            Logger.e(e);
            response = response.setStatus(Status.CONNECTION_ERROR, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    private String getPostData() {
        // An explicit postData always wins over params. With neither set, the result is the empty
        // string from buildQuery.
        return postData != null ? postData : buildQuery(params);
    }


    private void populateCachedRequest(CachedRequest cachedRequest, Response response) {
        cachedRequest.requestUrl = requestUrl;
        cachedRequest.method = method.toString();
        cachedRequest.params = getPostData();
        cachedRequest.responseCode = response.responseCode;
        cachedRequest.responseContent = response.content;
        // Expiry is absolute wall-clock time. With CACHE_ONE_MINUTE and a fetch at time T, the
        // entry is fresh until T + 60,000.
        cachedRequest.expires = System.currentTimeMillis() + cacheDuration;
    }

    /**
     * The response code stored with the entry is restored, and fromCache lets callers tell this
     * apart from a network response.
     */
    private Response responseFromCache(CachedRequest cachedRequest) {
        Response response = new Response();
        response.status = Status.OK;
        response.content = cachedRequest.responseContent;
        response.responseCode = cachedRequest.responseCode;
        response.fromCache = true;
        Logger.i("response from cache");
        return response;
    }

    private String getFinalRequestUrl() {
        String urlString = requestUrl;
        if (method == Method.GET && params != null && params.size() > 0) {
            urlString = requestUrl + "?" + buildQuery(params);
        }
        return urlString;
    }

    /**
     * Entries in headers are applied last, and setRequestProperty replaces earlier values. A
     * header named User-Agent or Cookie therefore overrides the dedicated fields.
     */
    private void setRequestProperties(URLConnection connection) {
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (cookies != null) {
            connection.setRequestProperty("Cookie", buildCookieString(cookies));
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, String.valueOf(headers.get(key)));
            }
        }
    }

    private void writePostData(URLConnection connection) throws IOException {
        // setDoOutput must be true before getOutputStream. Closing the writer flushes the UTF-8
        // body and closes the stream.
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF8));
        writer.write(getPostData());
        writer.close();
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and joined with "&". Values go through
     * String.valueOf, so {a=1, b=null} yields "a=1&b=null", in HashMap iteration order, which is
     * unspecified.
     */
    private String buildQuery(HashMap<String, Object> params) {
        if (params == null) return "";

        boolean first = true;
        StringBuilder result = new StringBuilder();

        for (String key : params.keySet()) {
            if (first) first = false;
            else result.append("&");
            try {
                result.append(URLEncoder.encode(key, UTF8));
                result.append("=");
                result.append(URLEncoder.encode(String.valueOf(params.get(key)), UTF8));
            } catch (UnsupportedEncodingException e) {
                Logger.e(e);
            }
        }
        
        return result.toString();
    }

    /**
     * Each pair ends with "; ", so {sid=x} yields "sid=x; " with the trailing separator kept.
     */
    private String buildCookieString(HashMap<String, Object> cookies) {
        if (cookies == null) return "";

        StringBuilder result = new StringBuilder();

        for (String key : cookies.keySet()) {
            try {
                result.append(URLEncoder.encode(key, UTF8));
                result.append("=");
                result.append(URLEncoder.encode(String.valueOf(cookies.get(key)), UTF8));
                result.append("; ");
            } catch (UnsupportedEncodingException e) {
                Logger.e(e);
            }
        }

        return result.toString();
    }

    /**
     * Lines are joined with no separator, so a body of "a\nb" becomes "ab". The reader uses the
     * platform default charset. A null stream, as getErrorStream may return, yields null.
     */
    private String readStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder b = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                b.append(line);
            }
            reader.close();
            return b.toString();
        }
        return null;
    }

    public static class Response {

        /**
         * Status, content and responseCode are filled by makeRequest or responseFromCache.
         * responseCode stays 0 when no status line was received.
         */
        Status status;
        String content;
        int responseCode = 0;
        boolean fromCache;

        /**
         * This sets the status together with a message and returns the same object, so makeRequest
         * can build and return a failure in one expression.
         */
        Response setStatus(Status status, String content) {
            this.status = status;
            this.content = content;
            return this;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public Status getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        /**
         * Parses content with JSONTokener.nextValue. The result may be a JSONObject, JSONArray,
         * String, Number, Boolean or JSONObject.NULL, and callers must check its type. The method
         * returns null when content is null or cannot be parsed.
         */
        public Object getJSON() {
            Object json = null;
            try {
                if (content != null) json = new JSONTokener(content).nextValue();
            } catch (JSONException e) {
                Logger.e(e);
            }
            return json;
        }

        public boolean isResponseCodeSuccessful() {
            return responseCode >= 200 && responseCode < 300;
        }

        /**
         * Only OK means a body was read from a 2xx response or the cache. The others split
         * failures into a bad URL, an I/O failure, a timeout and a non-2xx reply.
         */
        public static enum Status {
            OK,
            INVALID_URL,
            CONNECTION_ERROR,
            TIMEOUT,
            HTTP_ERROR
        }
    }

    /**
     * Each constant carries the exact HTTP verb string. toString returns it, and it is used both
     * for setRequestMethod and as the cache key's method.
     */
    public enum Method {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

}
