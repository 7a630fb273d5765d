package net.zenvevik.android.utils;

import android.os.Build;

/**
 * Provides some convenient API for accessing current android version information
 * at runtime.
 */
abstract public class VersionUtils {

    /**
     * Check if current Build is HTC running GingerBread.
     * 
     * @return true if Build is HTC running GingerBread.
     */
    public static boolean isHtcGingerbread() {
        // contentEquals needs the exact text "HTC", so a manufacturer name in other case or with
        // extra text does not match. Versions up to and including GINGERBREAD_MR1 count.
        return Build.MANUFACTURER.contentEquals("HTC")
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Check if current android version is GingerBread.
     * 
     * @return true if current android version is GingerBread.
     */
    public static boolean isGingerbread() {
        // Same test as isGingerbreadMR1OrOlder, so any earlier version also returns true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Check if current android version is Honeycomb or newer.
     * 
     * @return true if current android version is Honeycomb or newer.
     */
    public static boolean isHoneycombOrNewer() {
        // Defined as the complement of isGingerbreadMR1OrOlder, so every SDK above GINGERBREAD_MR1
        // counts as Honeycomb or newer.
        return !isGingerbreadMR1OrOlder();
    }

    /**
     * Check if current android version is Gingerbread MR1 or Older.
     * 
     * @return true if current android version is Gingerbread MR1 or Older.
     */
    public static boolean isGingerbreadMR1OrOlder() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Check if current android version is ICS or newer.
     * 
     * @return true if current android version is ICS or newer.
     */
    public static boolean isIcsOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Check if current android version is Jelly Bean or newer.
     * 
     * @return true if current android version is Jelly Bean or newer.
     */
    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
