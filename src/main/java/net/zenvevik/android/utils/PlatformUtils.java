/*
 * Gathers facts about the installed app and the device into a PlatformInfo snapshot. The version
 * values come from the package manager through one private lookup that turns a failure into null,
 * which the two version getters map to 0 or an empty string. The rest comes from the build
 * constants, the default locale, the secure settings, the runtime and the connectivity service.
 * Each call builds a fresh snapshot, so values such as the network type reflect the moment of the
 * call.
 */
package net.zenvevik.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Facts about the installed app and the device it runs on.
 */
public class PlatformUtils {

    /**
     * Flag 0 asks for the basic package info only, and a package that cannot be found yields null
     * instead of an exception.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest's versionCode, or 0 when it cannot be read.
     */
    public static int getApplicationVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The manifest's versionName, or an empty string when it cannot be read.
     */
    public static String getApplicationVersionString(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static PlatformInfo getPlatformInfo(Context context) {
        PlatformInfo info = new PlatformInfo();
        // Joins the version name and code, so name 2.3 with code 41 gives "2.3 (41)". When the
        // package info is unreadable the result is " (0)".
        info.applicationVersion = getApplicationVersionString(context) + " (" + getApplicationVersionCode(context) + ")";
        info.locale = Locale.getDefault().toString();
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.phoneModel = Build.MODEL;
        info.phoneBrand = Build.BRAND;
        info.product = Build.PRODUCT;
        info.device = Build.DEVICE;
        info.androidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        info.buildTags = Build.TAGS;
        info.buildType = Build.TYPE;
        // Converts the heap limit from bytes to whole megabytes by integer division, so 268435456
        // bytes give 256 and any remainder is dropped.
        info.maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Having no active network, or no connectivity service at all, is reported as "none"
        // rather than as null.
        info.networkMode = network == null ? "none" : network.getTypeName();
        // Falls back to "none" when the JVM proxy property is unset.
        info.networkProxy = System.getProperty("http.proxyHost", "none");
        return info;
    }

    /**
     * The fields are written only by getPlatformInfo, which can reach them as the enclosing class.
     * Callers only get the getters.
     */
    public static class PlatformInfo {
        private String applicationVersion;
        private String locale;
        private String androidId;
        private String phoneModel;
        private String phoneBrand;
        private String product;
        private String device;
        private String androidVersion;
        private String buildTags;
        private String buildType;
        private long maxMemory;
        private String networkMode;
        private String networkProxy;

        public String getApplicationVersion() { return applicationVersion; }

        public String getLocale() { return locale; }

        public String getAndroidId() { return androidId; }

        public String getPhoneModel() { return phoneModel; }

        public String getPhoneBrand() { return phoneBrand; }

        public String getProduct() { return product; }

        public String getDevice() { return device; }

        public String getAndroidVersion() { return androidVersion; }

        public String getBuildTags() { return buildTags; }

        public String getBuildType() { return buildType; }

        /** In megabytes. */
        public long getMaxMemory() { return maxMemory; }

        public String getNetworkMode() { return networkMode; }

        public String getNetworkProxy() { return networkProxy; }
    }
}
