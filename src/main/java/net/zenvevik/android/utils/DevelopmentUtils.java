package net.zenvevik.android.utils;

/**
 * Holds whether the app runs in debug mode. Off until the application sets it (MRApplicationBase
 * reads the app's cfg_debug_mode flag at start).
 */
public class DevelopmentUtils {

    private static boolean debugMode = false;

    public static boolean isInDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
