package com.ixnonia.mstd.utilities;

import android.app.AlertDialog;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the modules' screens: message dialogs, date strings and number parsing.
 */
public class GeneralUtilities {

    /**
     * Format used when a caller passes no format. Dates are stored, compared as strings and sent to
     * the server in it.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Shows a dialog with an OK button that only closes it. A null title shows no title.
     */
    public static void showSimpleDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.show();
    }

    /**
     * Parses a date in the given format (the default one when null). Returns null when the text is
     * null or does not parse.
     */
    public static Date getDateFromString(String date, String format) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(format != null ? format : DEFAULT_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Writes a date in the given format (the default one when null); a null date means now.
     */
    public static String getStringDate(Date date, String format) {
        return new SimpleDateFormat(format != null ? format : DEFAULT_DATE_FORMAT, Locale.US).format(date != null ? date : new Date());
    }

    /**
     * The integer a text holds, or 0 when it holds none.
     */
    public static int getIntegerValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Opens a GET connection to the URL and returns the response body stream, or null when it fails
     * (the caller decodes null to no image).
     */
    public static InputStream downloadUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
