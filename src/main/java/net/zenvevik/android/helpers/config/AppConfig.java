/*
 * Reads optional boolean resources by name from the app's own package to switch library features.
 * When a resource is absent, getIdentifier returns 0 and a built-in default applies: true for the
 * custom error handler and annotation preloading, false for activity annotations, analytics and
 * debug mode. Each call looks the resource up again, so nothing is cached.
 */
package net.zenvevik.android.helpers.config;

import android.content.Context;

public class AppConfig {

    private static final String CFG_CUSTOM_ERROR_HANDLER = "cfg_custom_error_handler";
    private static final String CFG_ACTIVITY_ANNOTATIONS = "cfg_activity_annotations";
    private static final String CFG_PRELOAD_ACTIVITY_ANNOTATIONS = "cfg_preload_activity_annotations";
    private static final String CFG_ANALYTICS_ENABLED = "cfg_analytics_enabled";
    private static final String CFG_DEBUG_MODE = "cfg_debug_mode";


    public static boolean errorHandlerEnabled(Context context) {
        // Looks up by name and type "bool" in the calling app's package, so the app defines the
        // flag in its own resources.
        int resId = context.getResources().getIdentifier(CFG_CUSTOM_ERROR_HANDLER, "bool", context.getPackageName());

        // No such resource: the error handler stays on by default, e.g. an app with no
        // cfg_custom_error_handler value gets true.
        if (resId == 0)
            return true;

        return context.getResources().getBoolean(resId);
    }

    public static boolean activityAnnotationsEnabled(Context context) {
        int resId = context.getResources().getIdentifier(CFG_ACTIVITY_ANNOTATIONS, "bool", context.getPackageName());

        if (resId == 0)
            return false;

        return context.getResources().getBoolean(resId);
    }

    public static boolean preloadAnnotationsEnabled(Context context) {
        int resId = context.getResources().getIdentifier(CFG_PRELOAD_ACTIVITY_ANNOTATIONS, "bool", context.getPackageName());

        if (resId == 0)
            return true;

        return context.getResources().getBoolean(resId);
    }

    public static boolean analyticsEnabled(Context context) {
        int resId = context.getResources().getIdentifier(CFG_ANALYTICS_ENABLED, "bool", context.getPackageName());

        if (resId == 0)
            return false;

        return context.getResources().getBoolean(resId);
    }

    public static boolean debugMode(Context context) {
        int resId = context.getResources().getIdentifier(CFG_DEBUG_MODE, "bool", context.getPackageName());

        if (resId == 0)
            return false;

        return context.getResources().getBoolean(resId);
    }
}
