/*
 * Starts SolleNoActivity against the backend replacement and checks its three menus against the
 * server's menu file, the screens its items open, a kept menu, and a start without a server.
 * readMenu loads the server's items once per class, and menu() filters them with the rules the
 * home should apply, so each expected list is derived from the data. freshProcess resets the app's
 * static state before each test. startHome marks the home as the front task and waits until the
 * footer has cells. sidePane, centreCell and collect read back what the menus show.
 */
package com.quaterio.solleno;

import static com.quaterio.solleno.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.ixnonia.mstd.models.HomepageMenuItem;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.ixnonia.mstd.modules.homepage.HomepageActivity;
import com.ixnonia.mstd.modules.homepage.HomepageCenterMenuListItemCell;
import com.ixnonia.mstd.modules.homepage.HomepageFooterMenuCell;
import com.solleno.DAO.DatabaseHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts from its manifest and its home screen shows and opens what the server's menu holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends BackendTestBase {
    /**
     * The server's menu items, read once per class; no test changes them.
     */
    static JSONArray items;

    @BeforeClass
    public static void readMenu() throws Exception {
        items = Backend.dataObject("mstd_menu.json").getJSONArray("items");
    }

    /** Each test is a fresh start of the app's process: its in-memory state starts as a new process has it. */
    @Before
    public void freshProcess() throws Exception {
        // Static fields survive between tests in one JVM, so they are reset here to the state of a
        // new process.
        net.zenvevik.android.solleno.AppProcess.reinstall(RuntimeEnvironment.getApplication());
        SollenoApplication.nomenclatorLoaded = false;
        SollenoApplication.showPayFine = false;
        HomepageActivity.allMenuItems.clear();
    }


    /** The texts of a menu the server sent, in its order, of the items the rules show (hidden: status 0, the given actions). */
    static List<String> menu(int type, Integer... hidden) throws Exception {
        // Example: menu(2, 33) keeps, in server order, the texts of items whose menu is 2 and
        // whose status is 1, dropping any item whose action is 33.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // optInt defaults to 1, so an item without a status counts as shown. hidden holds
            // Integer values, so contains compares them with the boxed action.
            if (item.getInt("menu") == type && item.optInt("status", 1) == 1 && !List.of(hidden).contains(item.getInt("action")))
                out.add(item.getString("text"));
        }
        return out;
    }

    static SolleNoActivity startHome() throws Exception {
        // The front task is set before the activity is built, so anything the home reads from the
        // running tasks during setup already names it.
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        LinearLayout footer = home.findViewById(R.id.footerMenuList);
        // The footer fills only after the server's menu arrives, so its first cell marks the menu
        // as loaded; waitFor gives up after about ten seconds.
        assertTrue("the menu shows", AppHost.waitFor(() -> footer.getChildCount() > 0));
        return home;
    }

    static List<String> sidePane(SolleNoActivity home) {
        ListView pane = home.findViewById(R.id.sideMenuList);
        // populateItems makes the list create its rows from its adapter, so getChildAt works
        // without a layout pass.
        shadowOf(pane).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pane.getChildCount(); i++)
            out.add(((TextView) pane.getChildAt(i).findViewById(R.id.label)).getText().toString());
        return out;
    }

    static HomepageCenterMenuListItemCell centreCell(SolleNoActivity home, String text) {
        List<HomepageCenterMenuListItemCell> cells = new ArrayList<>();
        collect(home.findViewById(R.id.centerMenuList), HomepageCenterMenuListItemCell.class, cells);
        // Returns the first cell whose label equals text; if none matches, the AssertionError
        // fails the test.
        for (HomepageCenterMenuListItemCell c : cells) if (text.contentEquals(c.label.getText())) return c;
        throw new AssertionError("no centre cell " + text);
    }

    /**
     * A depth-first walk that adds every view of the type, including the root, in layout order.
     */
    static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void startAndHome() throws Exception {
        // The launcher intent comes from the manifest's launcher declaration, so this checks the
        // manifest rather than the code.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SolleNoActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof SollenoApplication);
        // the server offers vehicle evaluation only to versions newer than this one (versionCode 1)
        ((backend.FrontendArea) backend.area("frontend")).setMinVersionCode(43, 2);
        // The minimum version is set before the home starts, so the home's menu request sees it.
        SolleNoActivity home = startHome();

        // footer: the places menu (no promotions nearby, so no promotions cell), with the server's icons
        LinearLayout footer = home.findViewById(R.id.footerMenuList);
        List<String> footerTexts = new ArrayList<>();
        for (int i = 0; i < footer.getChildCount(); i++) {
            HomepageFooterMenuCell cell = (HomepageFooterMenuCell) footer.getChildAt(i);
            footerTexts.add(cell.label.getText().toString());
            // The cast fails unless the server's icon was decoded into a bitmap drawable.
            assertNotNull(((BitmapDrawable) cell.icon.getDrawable()).getBitmap());
        }
        // Action 33 is the promotions screen in the table below, so the expected footer is the
        // server's footer without it.
        assertEquals(menu(2, 33), footerTexts);

        // side pane: saved searches, favourite ads and places are hidden while there are none
        assertEquals(menu(3, 3, 36, 37), sidePane(home));
        ListView pane = home.findViewById(R.id.sideMenuList);
        // The first side-pane row must show an icon drawable.
        assertNotNull(((ImageView) pane.getChildAt(0).findViewById(com.rey.material.R.id.icon)).getDrawable());

        // the icons are the files of the server's zip
        for (int i = 0; i < items.length(); i++) {
            String icon = items.getJSONObject(i).getString("icon");
            // Each item needs both its icon file and its "_pressed" variant under menuitems/icons
            // in the app's files.
            assertTrue(icon, new File(home.getFilesDir(), "menuitems/icons/" + icon + ".png").exists());
            assertTrue(icon, new File(home.getFilesDir(), "menuitems/icons/" + icon + "_pressed.png").exists());
        }
        assertNotNull(((BitmapDrawable) centreCell(home, "Cauta auto").mainIcon.getDrawable()).getBitmap());

        // module statuses and the pay-fine nomenclator
        assertTrue(AppHost.waitFor(() -> SollenoApplication.nomenclatorLoaded));
        JSONObject fines = Backend.dataObject("mstd_fines.json");
        // A show_fine of "1" must turn showPayFine on; any other value leaves it off.
        assertEquals("1".equals(fines.getString("show_fine")), SollenoApplication.showPayFine);
        assertEquals(fines.getString("splash_text"), SollenoApplication.splashPayFineText);
        assertTrue(SollenoApplication.nomenclatorJSON.getJSONObject("response").getJSONObject("data").has("districts"));
        Preferences prefs = new Preferences(home);
        assertEquals(fines.getString("last_update"), prefs.pfNomenclatorDate());
        // Both last_update values are stored in preferences; the kept-menu test relies on
        // hpLastUpdate matching the server's.
        assertEquals(Backend.dataObject("mstd_menu.json").getString("last_update"), prefs.hpLastUpdate());

        // taps: a centre cell, a footer cell, a side pane row open their screens
        centreCell(home, "Taxa pod").mainContainer.performClick();
        assertEquals(com.ixnonia.mstd.modules.bridgetoll.BridgeTollSplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The footer shows the filtered items in order, so the index in the expected list is the
        // child index.
        HomepageFooterMenuCell garages = (HomepageFooterMenuCell) footer.getChildAt(menu(2, 33).indexOf("Service-uri"));
        garages.findViewById(R.id.mainContainer).performClick();
        Intent places = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceInArea.class.getName(), places.getComponent().getClassName());
        assertEquals(10, places.getIntExtra("locatieid", 0));
        shadowOf(pane).performItemClick(menu(3, 3, 36, 37).indexOf("Notificari"));
        assertEquals(NotificariActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // an item the server marks messageType 2 (this version is too old for it) shows its message instead
        centreCell(home, "Evaluare auto").mainContainer.performClick();
        // Null means the tap started no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Backend.dataObject("mstd_menu.json").getString("update_message"), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the button's posted work so that the store intent is started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void everyMenuActionOpensItsScreen() throws Exception {
        SolleNoActivity home = startHome();
        // LinkedHashMap keeps table order, so actions are called and reported in the order
        // written.
        Map<Integer, Class<?>> table = new LinkedHashMap<>();
        table.put(1, SolleNoActivity.class);
        table.put(2, CautareAutoActivity.class);
        table.put(3, CautariSalvateActivity.class);
        table.put(4, net.zenvevik.android.solleno.activity.PostAdSplashActivity_.class);
        table.put(5, net.zenvevik.android.solleno.activity.MasinaMeaActivity_.class);
        table.put(6, net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_.class);
        table.put(7, com.ixnonia.mstd.modules.payfine.PayFineSplashActivity_.class);
        table.put(8, net.zenvevik.android.solleno.activity.RovinietaSplashActivity_.class);
        table.put(9, net.zenvevik.android.solleno.activity.RCACarInfoActivity_.class);
        table.put(10, com.ixnonia.mstd.modules.roadassistance.RoadAssistanceSplashActivity_.class);
        table.put(11, net.zenvevik.android.solleno.activity.SmsSplashActivity_.class);
        table.put(12, net.zenvevik.android.solleno.activity.CalculatorFinanciar_.class);
        table.put(13, net.zenvevik.android.solleno.activity.CalculateTimbruActivity_.class);
        table.put(29, AdaugaLocatieActivity.class);
        table.put(30, DespreActivity.class);
        table.put(31, net.zenvevik.android.solleno.activity.LoginOptionsActivity_.class);
        table.put(32, NotificariActivity.class);
        table.put(33, PromotiiActivity.class);
        table.put(34, com.ixnonia.mstd.modules.travelinsurance.TravelInsuranceSplashActivity.class);
        table.put(35, net.zenvevik.android.solleno.activity.TermeniSiConditiiAccount_.class);
        table.put(36, AutoSalvateActivity.class);
        table.put(37, AutoLocatiiSalvateActivity.class);
        table.put(38, net.zenvevik.android.solleno.activity.ChecklistActivity_.class);
        table.put(39, net.zenvevik.android.solleno.activity.KilometersUpdateActivity_.class);
        table.put(40, net.zenvevik.android.solleno.activity.TravelBookActivity_.class);
        table.put(41, net.zenvevik.android.solleno.activity.ServiceHistoryActivity_.class);
        table.put(42, com.ixnonia.mstd.modules.bridgetoll.BridgeTollSplashActivity.class);
        table.put(43, com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationSplashActivity.class);
        table.put(1001, ServiceInArea.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("carID", "7");
        // Each action is called directly, and the started intent must name the expected class and
        // resolve to an activity the manifest declares.
        for (Map.Entry<Integer, Class<?>> row : table.entrySet()) {
            HomepageAPI.callAction(home, row.getKey(), params);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull("action " + row.getKey(), next);
            assertEquals("action " + row.getKey(), row.getValue().getName(), next.getComponent().getClassName());
            assertNotNull("declared: " + row.getValue(), home.getPackageManager().resolveActivity(next, 0));
        }
        HomepageAPI.callAction(home, 38, params);
        // The string "7" is passed on as the long 7: action 38 uses the key "carID", action 40
        // uses "masinaID".
        assertEquals(7L, shadowOf(home).getNextStartedActivity().getLongExtra("carID", 0));
        HomepageAPI.callAction(home, 40, params);
        assertEquals(7L, shadowOf(home).getNextStartedActivity().getLongExtra("masinaID", 0));

        // location categories have no action of their own
        HomepageAPI.callAction(home, 14, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Actiune necunoscuta (14).", ShadowToast.getTextOfLatestToast());
    }

    /** The rules of the menus: status, the hidden actions and their counts, and the message gate. */
    @Test
    public void menuRules_statusCountsAndMessages() throws Exception {
        // a saved search and a saved ad exist; no saved place
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // With one saved ad and one saved search, actions 3 and 36 appear, and only 37 (saved
        // places) stays hidden.
        db.addAnuntSalvat("101", "5000", "tok");
        com.solleno.holders.ParametriCautare search = new com.solleno.holders.ParametriCautare();
        db.addParametriCautare(search);
        SolleNoActivity home = startHome();
        assertEquals(menu(3, 37), sidePane(home));

        // messageType 1 shows the message with OK and opens nothing
        HomepageMenuItem notice = new HomepageMenuItem();
        // Action 2 opens CautareAutoActivity in the table, so only the message gate decides
        // whether it opens.
        notice.action = 2;
        notice.messageType = 1;
        notice.message = "Serviciu indisponibil temporar";
        HomepageAPI.callAction(home, notice, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Serviciu indisponibil temporar", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the OK click's posted work before checking that nothing started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // messageType 0 runs the action
        notice.messageType = 0;
        HomepageAPI.callAction(home, notice, null);
        assertEquals(CautareAutoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds one menu item with the fields the home reads; position equals action, and the icon
     * URLs point at 127.0.0.1.
     */
    static JSONObject item(int menu, int action, int status, String text) throws Exception {
        return new JSONObject().put("menu", menu).put("group", 1).put("position", action).put("action", action)
                .put("status", status).put("is_new", 0).put("categoryID", 0)
                .put("icon", "http://127.0.0.1/frontend/icons/x.png").put("icon_pressed", "http://127.0.0.1/frontend/icons/x_pressed.png")
                .put("text", text).put("message", "").put("messageType", 0);
    }

    /** A menu kept from an earlier run is shown as kept when the server's menu has not changed; items the server switched off (status 0) stay out. */
    @Test
    public void menuRules_keptMenuAndSwitchedOffItems() throws Exception {
        // Each menu gets one item with status 1 and one with status 0, so each must show exactly
        // one item.
        JSONArray kept = new JSONArray().put(item(1, 2, 1, "Cauta auto")).put(item(1, 4, 0, "Publica anunt"))
                .put(item(2, 14, 1, "Benzinarii")).put(item(2, 15, 0, "Service-uri"))
                .put(item(3, 30, 1, "Contact")).put(item(3, 32, 0, "Notificari"));
        // Stores the kept menu in the shape of a server reply.
        HomepageAPI.setLocalMenuItemList(RuntimeEnvironment.getApplication(), new JSONObject().put("response",
                new JSONObject().put("data", new JSONObject().put("menu_items", kept))).toString());
        // Setting hpLastUpdate to the server's last_update marks the kept menu as current, so the
        // home shows it instead of the server's menu.
        new Preferences(RuntimeEnvironment.getApplication()).setHpLastUpdate(Backend.dataObject("mstd_menu.json").getString("last_update"));
        SollenoApplication.firstRun = false;

        SolleNoActivity home = startHome();
        // The result is ignored; the wait only lets background loading finish before the menus are
        // read.
        AppHost.waitFor(() -> SollenoApplication.nomenclatorLoaded);
        assertEquals(List.of("Cauta auto"), texts(home.findViewById(R.id.centerMenuList), new ArrayList<>()));
        LinearLayout footer = home.findViewById(R.id.footerMenuList);
        assertEquals(1, footer.getChildCount());
        assertEquals("Benzinarii", ((HomepageFooterMenuCell) footer.getChildAt(0)).label.getText().toString());
        assertEquals(List.of("Contact"), sidePane(home));
    }

    /** No server on the first start: the home offers a retry, survives being recreated (the phone turned), and the retry loads the menu. */
    @Test
    public void homeWithoutServer_offersRetryAndSurvivesRecreate() throws Exception {
        // With the backend stopped before the home starts, the first menu request fails.
        backend.stop();
        org.robolectric.android.controller.ActivityController<SolleNoActivity> controller;
        try {
            AppHost.frontTask(SolleNoActivity.class);
            controller = Robolectric.buildActivity(SolleNoActivity.class).setup();
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
            // recreate rebuilds the activity as a rotation does; the new instance must show its
            // own dialog, a different object from first.
            controller.recreate();
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
        } finally {
            // Restarts the backend even if an assertion fails and reassigns the static field that
            // stopBackend uses after the class.
            backend = AppHost.startBackend();
        }
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reincearca", retry.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Retrying with the backend back must fill the recreated activity's footer;
        // controller.get() returns that new instance.
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        LinearLayout footer = controller.get().findViewById(R.id.footerMenuList);
        assertTrue(AppHost.waitFor(() -> footer.getChildCount() > 0));
    }
}
