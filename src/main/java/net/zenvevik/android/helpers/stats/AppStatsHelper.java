/*
 * Keeps launch statistics in the app's private "stats" preferences file. updateStats, called once
 * per launch, records the first-run time once, refreshes the last-run time, increments the launch
 * count and stores the current version code. Because updateStats overwrites the stored version,
 * call isFirstRun and getLastLaunchVersion before it to see the previous launch's state.
 */
package net.zenvevik.android.helpers.stats;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenvevik.android.utils.PlatformUtils;

/**
 * Provides tracking of application launch statistics
 * 
 */
public class AppStatsHelper {

    public static final String STATS_PREF_FILE = "stats";
    public static final String PREF_FIRST_RUN = "first_run_date";
    public static final String PREF_LAST_RUN = "last_run_date";
    public static final String PREF_LAST_LAUNCH_VERSION = "launch_version";
    public static final String PREF_LAUNCH_COUNT = "launch_count";

    public static void updateStats(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(STATS_PREF_FILE, 0);
        SharedPreferences.Editor editor = prefs.edit();

        // A stored 0 means "never recorded", so the first-run time is written only once.
        if (prefs.getLong(PREF_FIRST_RUN, 0) == 0) {
            editor.putLong(PREF_FIRST_RUN, System.currentTimeMillis());
        }

        editor.putLong(PREF_LAST_RUN, System.currentTimeMillis());
        // A missing count reads as 0, so the first launch stores 1.
        editor
                .putInt(PREF_LAUNCH_COUNT,
                        prefs.getInt(PREF_LAUNCH_COUNT, 0) + 1);
        editor.putInt(PREF_LAST_LAUNCH_VERSION, getVersionCode(context));

        // commit writes synchronously before returning.
        editor.commit();
    }

    public static boolean isFirstRun(Context context) {
        return (context.getSharedPreferences(STATS_PREF_FILE, 0)
                .getLong(PREF_FIRST_RUN, 0) == 0);
    }

    public static int getLastLaunchVersion(Context context) {
        return (context.getSharedPreferences(STATS_PREF_FILE, 0)
                .getInt(PREF_LAST_LAUNCH_VERSION, 0));
    }

    public static int getVersionCode(Context context) {
        return PlatformUtils.getApplicationVersionCode(context);
    }
}
