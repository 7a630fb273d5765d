/*
 * Checks the app's own manifest for requested permissions. It reads the package info with its
 * permission list and tests each asked-for name for membership.
 */
package net.zenvevik.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class ManifestUtils {

    /**
     * True when the app's manifest requests every one of the given permissions.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing can be confirmed, so even an empty query fails here.
            return false;
        }
        if (info.requestedPermissions == null) {
            // A manifest that requests no permissions satisfies only an empty query.
            return permissions.length == 0;
        }
        List<String> requested = Arrays.asList(info.requestedPermissions);
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                return false;
            }
        }
        return true;
    }
}
