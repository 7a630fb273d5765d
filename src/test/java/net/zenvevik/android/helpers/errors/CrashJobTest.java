package net.zenvevik.android.helpers.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.quaterio.solleno.SolleNoActivity;
import java.lang.reflect.Field;
import java.security.Permission;
import net.zenvevik.android.utils.DevelopmentUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** In debug mode a crash of the app brings up the crash screen, whose buttons restart, exit and send. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    /** The process ends after the crash; here the end is caught so the test goes on as the restarted app would. */
    static final class ProcessEnded extends SecurityException {
        final int status;

        ProcessEnded(int status) {
            this.status = status;
        }
    }

    @After
    public void restore() throws Exception {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(before);
        DevelopmentUtils.setDebugMode(false);
        Field f = UncaughtExceptionHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    @SuppressWarnings("removal")
    public void crashInDebugModeOpensTheCrashScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app starts in debug mode (what the cfg_debug_mode flag turns on)
        DevelopmentUtils.setDebugMode(true);
        UncaughtExceptionHelper.init(app);

        ProcessEnded[] ended = new ProcessEnded[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                ended[0] = new ProcessEnded(status);
                throw ended[0];
            }
        });
        // a crash on one of the app's threads, that nothing catches
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("nicio masina selectata");
        });
        worker.start();
        worker.join();
        System.setSecurityManager(null);
        assertNotNull("the process ends", ended[0]);
        assertEquals(2, ended[0].status);

        // about a second later the alarm opens the crash screen
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 5000);
        Intent crash = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UncaughtExceptionHelper.ACTION_HANDLE_CRASH, crash.getAction());
        assertEquals(ErrorHandlerActivity.class.getName(),
                app.getPackageManager().resolveActivity(crash, 0).activityInfo.name);

        ErrorHandlerActivity screen = Robolectric.buildActivity(ErrorHandlerActivity.class, crash).setup().get();
        String report = ((TextView) screen.findViewById(net.zenvevik.android.R.id.txtStackTrace)).getText().toString();
        assertTrue(report, report.contains("nicio masina selectata"));

        // Restart opens the app's launcher and closes the crash screen
        screen.findViewById(net.zenvevik.android.R.id.btnRestartApp).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SolleNoActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Exit closes it
        ErrorHandlerActivity again = Robolectric.buildActivity(ErrorHandlerActivity.class, crash).setup().get();
        again.findViewById(net.zenvevik.android.R.id.btnExit).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
