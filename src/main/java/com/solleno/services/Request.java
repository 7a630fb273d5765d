// endpoints: saved searches vehicle/ saveUserSearchCriterion(arg1 search url or ad id, arg2 push token; data = token),
//   getUpdatesByToken(arg1 token; data = int), deleteToken(arg1 token);
//   comments/ getComments(arg1 location id, arg2 page from 1, arg3 count; data = [comment]),
//   addComment(arg1 location id, arg2 name, arg3 email, arg4 title, arg5 text, arg6 stars 1-5, arg7 price level 1-4;
//   message "succes" on success);
//   location/ getPromotions(arg1 lat, arg2 lon, arg3 radius km, arg4 timestamp, arg5 push token; data = [promotion]);
//   vehicle/ addAd(arg1..arg33 in PostAdaugareAnuntService's order; with photos the call is multipart/form-data,
//   text parts as the args and file parts "image0".."image6", image0 the main photo; data.id_ad);
//   location/ addLocation(arg1 category, arg2 title, arg3 address, arg4 description, arg5 email, arg6 website,
//   arg7 phone, arg8 lat, arg9 lon, arg10 push token), editLocation(arg1 id, arg2 inactivate "1"/"0", arg3 name,
//   arg4 category, arg5 county, arg6 town, arg7 street, arg8 street no, arg9 location lat, arg10 location lon,
//   arg11 working hours, arg12 phone, arg13 email, arg14 website, arg15 comment, arg16 user lat, arg17 user lon,
//   arg18 push token).
// Every call: POST (or GET when post is false) of the pairs url-encoded, header "apikey"; reply
// {"response":{"status":"ok","data":...}}.
package com.solleno.services;

import android.content.Context;

import com.solleno.storage.URLS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One call to the web service: the name-value pairs go to the url (POST form, or the query string of
 * a GET), and the reply body is returned as text.
 */
public class Request {
	private static final int TIMEOUT = 20000;
	private final String url;
	private final List<NameValuePair> params;
	private final boolean post;
	private Map<String, File> files;
	private String response;
	private boolean done;

	public Request(Context context, String url, List<NameValuePair> params, boolean post) {
		this.url = url;
		this.params = params;
		this.post = post;
	}

	/** Files sent with the pairs as one multipart/form-data POST, by part name. */
	public Request(Context context, String url, List<NameValuePair> params, Map<String, File> files) {
		this(context, url, params, true);
		this.files = files;
	}

	/** The url with the pairs as its query string: the call as one address. */
	public String getServiceURL() {
		String query = URLEncodedUtils.format(params, "UTF-8");
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	/**
	 * Makes the call once and returns the reply body. An HTTP status outside 2xx throws
	 * ClientProtocolException; a failed connection throws IOException.
	 */
	public String getResponse() throws IOException {
		if (done) return response;
		HttpURLConnection c = (HttpURLConnection) new URL(post ? url : getServiceURL()).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestProperty("apikey", URLS.Apikey);
			if (post) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				byte[] body;
				if (files != null && !files.isEmpty()) {
					String boundary = "----solleno" + System.nanoTime();
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(boundary);
				} else {
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
				}
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = c.getResponseCode();
			if (code < 200 || code > 299)
				throw new ClientProtocolException("HTTP " + code + " from " + url);
			response = read(c.getInputStream());
			done = true;
			return response;
		} finally {
			c.disconnect();
		}
	}

	private byte[] multipart(String boundary) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (NameValuePair p : params) {
			if (p.getValue() == null) continue;
			b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			b.write(p.getValue().getBytes("UTF-8"));
			b.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			if (f.getValue() == null) continue;
			b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
					+ f.getValue().getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.getValue());
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
			} finally {
				in.close();
			}
			b.write("\r\n".getBytes("UTF-8"));
		}
		b.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return b.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		} finally {
			in.close();
		}
		return b.toString("UTF-8");
	}
}
