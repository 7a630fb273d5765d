/*
 * Installs a process-wide handler for uncaught exceptions that reopens the app on its crash screen
 * instead of letting it die silently. Installation happens once, only when DevelopmentUtils
 * reports debug mode. On a crash it asks for an activity in this package that handles the crash
 * action; if one exists, the launch is scheduled about a second later and the process exits,
 * otherwise the exception goes to the handler that was in place before.
 */
package net.zenvevik.android.helpers.errors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.zenvevik.android.utils.DevelopmentUtils;

public class UncaughtExceptionHelper implements Thread.UncaughtExceptionHandler {

    public static final String ACTION_HANDLE_CRASH = "mready.intent.action.HANDLE_CRASH";
    public static final String EXTRA_EXCEPTION = "mready.intent.extra.EXCEPTION";

    private static UncaughtExceptionHelper instance;

    private Context context;
    private Thread.UncaughtExceptionHandler prevHandler;

    public static void init(Context context) {
        // Both checks gate installation: outside debug mode nothing is set, and a second init call
        // keeps the first instance.
        if (DevelopmentUtils.isInDebugMode() && instance == null) {
            instance = new UncaughtExceptionHelper(context);
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    private UncaughtExceptionHelper(Context context) {
        this.context = context;
        // Runs before init sets this instance as default, so prevHandler holds the earlier handler
        // rather than this one.
        prevHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Intent intent = new Intent(ACTION_HANDLE_CRASH);
        intent.setPackage(context.getPackageName());
        // Throwable is Serializable, so the exception travels as an extra that
        // ErrorHandlerActivity reads back with getSerializableExtra.
        intent.putExtra(EXTRA_EXCEPTION, ex);

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            // The alarm fires about 1000 ms after the crash, by which time System.exit(2) has
            // ended the current process, so the crash screen opens in a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
            System.exit(2);
        } else {
            prevHandler.uncaughtException(thread, ex);
        }
    }
}
