// Stand-in for Flurry analytics' com.flurry.android.FlurryAgent (served versions lack init/onPageView, which the
// app calls): a plain agent that sends nothing anywhere; it only keeps the session state in memory.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * The Builder's logging, crash-capture, session-timeout and log-level settings are dropped here,
 * unlike Flurry's, which applies them; build only records the key.
 */
public final class FlurryAgent {

    private static String apiKey;
    private static String versionName;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setVersionName(String version) {
        versionName = version;
    }

    public static void onStartSession(Context context) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public void build(Context context, String key) {
            init(context, key);
        }
    }
}
