/*
 * At application start, reads the activities declared for this package and loads each one by class
 * name. It pre-scans the annotations of those that extend BaseActivity, so their first onCreate
 * finds the cache already filled, and then initialises the uncaught exception helper. A package
 * that cannot be read, an empty activity list or a class that cannot be loaded stops start-up with
 * IllegalStateException.
 */
package net.zenvevik.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.zenvevik.android.activity.ActivityAnnotationCache;
import net.zenvevik.android.activity.BaseActivity;
import net.zenvevik.android.helpers.errors.UncaughtExceptionHelper;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        scanManifest();
        UncaughtExceptionHelper.init(this);
    }

    private void scanManifest() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        PackageInfo info;
        try {
            // GET_ACTIVITIES is needed; without it info.activities is not filled in.
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get activities for package " + packageName);
        }

        ActivityInfo[] activities = info.activities;
        if (activities == null || activities.length == 0)
            throw new IllegalStateException("No activities for package " + packageName);

        for (ActivityInfo activityInfo : activities) {
            Class<? extends Activity> activity;
            try {
                // The cast is unchecked, so any declared class passes here; the isAssignableFrom
                // test below limits scanning to BaseActivity subclasses.
                activity = (Class<? extends Activity>) Class.forName(activityInfo.name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (BaseActivity.class.isAssignableFrom(activity))
                ActivityAnnotationCache.scanAnnotations(activity);
        }
    }
}
