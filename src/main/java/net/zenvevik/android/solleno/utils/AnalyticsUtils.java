/*
 * Sends analytics to Flurry and to Google Analytics through EasyTracker. The static helpers report
 * screen views and activity start and stop to Google Analytics through the application's
 * EasyTracker and ignore debug mode. The instance methods report to both services, and only when
 * the app is not in debug mode. They share a static tracker that trackActivityCreated sets and
 * trackUiAction reads, so trackActivityCreated must run before any UI action is tracked. The
 * nested Actions class holds the event name strings.
 */
package net.zenvevik.android.solleno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Collections;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;

public class AnalyticsUtils {
    private static final String TEST_TRACK_ID = "YOUR_TEST_TRACK_ID";
    private static final String TRACK_ID = "YOUR_TRACK_ID";

    private static final String API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Static, so it is shared by every instance; it stays null until trackActivityCreated runs
     * outside debug mode.
     */
    private static Tracker tracker;

    /**
     * Initializes flurry
     *
     * @param context application context
     */
    public static void initializeFlurry(Context context) {
        // Configures Flurry with verbose logging and uncaught exception capture. It uses a 5000 ms
        // window, so a session resumed within that time continues instead of starting a new one.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(5000)
                .withLogLevel(Log.VERBOSE)
                .build(context, API_KEY);
    }

    public static void sendView(String label) {
        Tracker t = EasyTracker.getInstance(SollenoApplication.getInstance());
        // "&cd" is the screen name parameter; setting it on the tracker keeps it for later hits
        // sent through the same tracker, not only this view.
        t.set("&cd", label);
        // Sends an app view hit, which takes its screen name from the value set just above.
        t.send(MapBuilder.createAppView().build());
    }

    public static void sendEvent(String category, String action, String label, String value) {
        sendView(action);
    }

    public static void activityStop(Activity activity) {
        // Forwards to EasyTracker through the application instance so the caller only needs the
        // activity; it pairs with activityStart.
        EasyTracker.getInstance(SollenoApplication.getInstance()).activityStop(activity);
    }

    public static void activityStart(Activity activity) {
        EasyTracker.getInstance(SollenoApplication.getInstance()).activityStart(activity);
    }

    /**
     * Holds only constant action names; being abstract it cannot be instantiated.
     */
    public abstract static class Actions {
        public static final String USER_LOGGED = "user_logged_in";

        public static final String USER_ACCOUNT_CREATED = "user_account_created";
        public static final String USER_SENT_REQUEST = "user_sent_request";

        public static final String PIESE_AUTO_APELEAZA = "piese_auto_apeleaza";

        public static final String ANUNT_ALEGE = "anunt_alege_";
        public static final String ANUNT_PUBLICA = "anunt_publica";
        public static final String ANUNT_PLATA = "anunt_plata_";
        public static final String ANUNT_ANULEAZA = "anunt_anuleaza_";
        public static final String ANUNT_SALVEAZA_CAUTARE = "anunt_salveaza_cautare";
        public static final String ANUNT_ALERTA = "anunt_alerta_";
        public static final String ANUNT_SORTARE = "anunt_sortare";
        public static final String ANUNT_CAUTA_SUS = "anunt_cauta_sus";
        public static final String ANUNT_CAUTA_JOS = "anunt_cauta_jos";
        public static final String ANUNT_SUNA = "anunt_suna_";
        public static final String ANUNT_EMAIL = "anunt_email_";
        public static final String ANUNT_SHARE_EMAIL = "anunt_share_email_";
        public static final String ANUNT_SHARE_FB = "anunt_share_fb_";
        public static final String ANUNT_SHARE_SMS = "anunt_share_sms_";
        public static final String ANUNT_VEZI_OFERTE_FINANTARE = "anunt_vezi_oferte_finantare";
        public static final String ANUNT_CONTINUA_SPLASH = "anunt_continua_splash";

        public static final String LOCATIE_FILTRARE = "locatie_filtrare_";
        public static final String LOCATIE_HARTA = "locatie_harta_";
        public static final String LOCATIE_SORTARE = "locatie_sortare_";
        public static final String LOCATIE_ADAUGA = "locatie_adauga";
        public static final String LOCATIE_SUNA = "locatie_suna_";
        public static final String LOCATIE_RUTA = "locatie_ruta_";
        public static final String LOCATIE_ADD_FAVORITE = "locatie_addfavorit_";
        public static final String LOCATIE_EDIT = "locatie_edit_";
        public static final String LOCATIE_POST_EDIT = "locatie_post_edit_";
        public static final String LOCATIE_ADD_RECENZII = "locatie_addrecenzii_";
        public static final String LOCATIE_POST_RECENZII = "locatie_publicarecenzii_";
        public static final String LOCATIE_MORE_RECENZII = "locatie_morerecenzii_";

        public static final String PROMO_SUNA = "locatie_suna_";
        public static final String PROMO_FOOTER = "promo_footer_";
        public static final String PROMO_LISTING = "promo_listing_";
        public static final String PROMO_LISTING_LOCATII = "promo_listing_locatii_";
        public static final String PROMO_RUTA = "locatie_ruta_";
        public static final String PROMO_HOMEPAGE = "promo_homepage";
        public static final String PROMO_ADD_FAVORITE = "locatie_addfavorit_";

        public static final String ROVINEIETA_CONTINUE_1 = "rovinieta_continue_splash";
        public static final String ROVINEIETA_CONTINUE_2 = "rovinieta_continue";
        public static final String ROVINEIETA_CONTINUE_3 = "rovinieta_continue_confirm";
        public static final String ROVINEIETA_PAYMENT_OK = "rovinieta_payment_ok";
        public static final String ROVINEIETA_PAYMENT_FAILED = "rovinieta_payment_failed";
        public static final String RCA_CONTINUE = "rovinieta_continue_confirm";
        public static final String RCA_PAYMENT_OK = "rovinieta_payment_ok";
        public static final String RCA_PAYMENT_FAILED = "rovinieta_payment_failed";

        public static final String TIMBRU_MEDIU_CALCULATE = "timbru_mediu_calculeaza";

        public static final String JURNAL_CALATORII_SAVE = "jurnal_calatorii_save";
        public static final String JURNAL_CALATORII_EDITARE = "jurnal_calatorii_edit";
        public static final String JURNAL_CALATORII_DELETE = "jurnal_calatorii_delete";
        public static final String JURNAL_CALATORII_ALIMENTARE_SAVE = "jurnal_calatorii_alimentare_save";
        public static final String JURNAL_CALATORII_ALIMENTARE_EDITARE = "jurnal_calatorii_alimentare_edit";
        public static final String JURNAL_CALATORII_ALIMENTARE_DELETE = "jurnal_calatorii_alimentare_delete";

        public static final String JURNAL_CALATORII_EXPENSE_SAVE = "jurnal_calatorii_expense_save";
        public static final String JURNAL_CALATORII_EXPENSE_EDITARE = "jurnal_calatorii_expense_edit";
        public static final String JURNAL_CALATORII_EXPENSE_DELETE = "jurnal_calatorii_expense_delete";

        public static final String CSM_CONTINUE = "csm_continue";
        public static final String CSM_FAILED = "csm_failed";
        public static final String CSM_REQUEST_SENT = "csm_sent_request";

        public static final String SERVICII_FINANCIARE_CAUTA = "servicii_financiare_cauta";
        public static final String SERVICII_FINANCIARE_CONTINUA = "servicii_financiare_continua";

        public static final String PARKING_SMS = "parking_sms";
        public static final String PARKING_SMS_CONTINUE = "parking_sms_continue";
        public static final String PARKING_SMS_CONFIRM = "parking_sms_confirm";

        public static final String KILOMETRI_SAVE = "kilometri_save";
        public static final String KILOMETRI_EDITARE = "kilometri_edit";
        public static final String KILOMETRI_DELETE = "kilometri_delete";

        public static final String SERVICE_SAVE = "service_save";
        public static final String SERVICE_EDITARE = "service_edit";
        public static final String SERVICE_DELETE = "service_delete";

        public static final String MYCAR_SAVE = "mycar_save_car";
        public static final String MYCAR_EDITARE = "mycar_edit_car";
        public static final String MYCAR_DELETE = "mycar_delete_car";

        public static final String MYCAR_SAVE_MEMO = "mycar_save_memo";
        public static final String MYCAR_EDIT_MEMO = "mycar_edit_memo";
        public static final String MYCAR_MEMO_DELETE = "mycar_delete_memo";
        public static final String MYCAR_SAVE_SUPLIMENTARE = "mycar_save_suplimentare";
        public static final String MYCAR_MEMO_DONE = "mycar_done_memo";
    }

    private static FlurryAgentListener flurryAgentListener = new FlurryAgentListener() {

        @Override
        public void onSessionStarted() {

        }
    };

    public void trackActivityCreated(Activity activity) {
        if (!DevelopmentUtils.isInDebugMode()) {
            try
            {
                // Flags 0 requests only the basic package info, enough to read versionName.
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                FlurryAgent.setVersionName(pi.versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A missing package is only logged, so Flurry initialisation below still runs
                // without a version name.
                Logger.e("Failed to set package version");
            }

            // Runs after the version name is set, so the session started next can carry it; the
            // page view is then recorded inside that session.
            FlurryAgent.init(activity, API_KEY);
            FlurryAgent.onStartSession(activity);
            FlurryAgent.onPageView();

            EasyTracker.getInstance(activity).activityStart(activity);
            // Stores the tracker for trackUiAction, after the activity has been reported as
            // started.
            tracker = EasyTracker.getInstance(activity);
        }
    }

    public void trackUiAction(String action) {
        if (!DevelopmentUtils.isInDebugMode()) {
            FlurryAgent.logEvent(action);
            // Builds a Google Analytics event with category "ui_action", the given action, and no
            // label or value.
            tracker.send(MapBuilder.createEvent("ui_action", action, null, null).build());
        }
    }

    public void trackUiAction(String action, String label) {
        if (!DevelopmentUtils.isInDebugMode()) {
            // Flurry receives the label as a parameter named "value"; the Google Analytics event
            // below is built the same way as in the one-argument overload.
            FlurryAgent.logEvent(action, Collections.singletonMap("value", label));
            // Uses the static tracker, so this throws NullPointerException if trackActivityCreated
            // has not run outside debug mode.
            tracker.send(MapBuilder.createEvent("ui_action", action, null, null).build());
        }
    }

    public void trackActivityStopped(Activity activity) {
        if (!DevelopmentUtils.isInDebugMode()) {
            // Mirrors trackActivityCreated by ending the Flurry session and reporting the stop to
            // EasyTracker; it is skipped in debug mode, just as the start is.
            FlurryAgent.onEndSession(activity);
            EasyTracker.getInstance(activity).activityStop(activity);
        }
    }

    public void setContext(Context context) {
    }
}
