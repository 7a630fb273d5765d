/*
 * Sends verbose, debug and error messages to the Android log under one fixed tag, but only while
 * LOGGING is true.
 */
package com.novoda.merlin;

public class Log {

    private final static String TAG = "Merlin";
    /**
     * Starts false, so every call does nothing until code in this package turns it on.
     */
    static boolean LOGGING = false;

    public static void v(String message) {
        if (Log.LOGGING){
            android.util.Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (Log.LOGGING){
            android.util.Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (Log.LOGGING){
            android.util.Log.e(TAG, message);
        }
    }
}
