/*
 * Drives the vehicle-evaluation form as a user would, from the home menu cell through a chain of
 * pick dialogs that the form opens one after another, under Robolectric against the test backend.
 * The helpers share a one-element array holding the last dialog handled, so each pick waits for a
 * dialog the previous step did not see. The tests follow the two ways out of the form set by the
 * stored credit count: with none, a payment choice, confirmation and payment page; with one,
 * straight to the result and history. The last test checks what a new manufacturer clears.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import static com.quaterio.solleno.AppHost.next;
import static com.quaterio.solleno.AppHost.textWith;
import static com.quaterio.solleno.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import backend.VeziCatFaceArea;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import com.ixnonia.mstd.modules.homepage.HomepageCenterMenuListItemCell;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The car described from manufacturer to equipment, the credit counter, the payment when there is no credit. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEvaluationJobTest extends BackendTestBase {
    /**
     * Depth-first search of the view tree returning the first view of the type, the given view
     * itself included, or null when none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Waits for the form's next pick list (the form opens them one after another) and taps the given row. */
    static String choose(VehicleEvaluationFormActivity form, SimpleDialog[] last, int row) throws Exception {
        // The dialog must be a new one and showing; comparing with last[0] keeps a still-open
        // previous list from being taken again. last is an array so the lambda can read a value
        // the caller updates.
        assertTrue(AppHost.waitFor(() -> form.dialog != null && form.dialog != last[0] && form.dialog.isShowing()));
        last[0] = form.dialog;
        ListView list = find(form.dialog.getWindow().getDecorView(), ListView.class);
        // A ListView only has child views for rows it has laid out, so a tall exact layout lets
        // getChildAt reach the requested row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Each row holds a CompoundButton; its text is returned so callers can check what was
        // picked.
        CompoundButton item = find(list.getChildAt(row), CompoundButton.class);
        String text = item.getText().toString();
        item.performClick();
        // the form opens the next list a moment after a pick
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return text;
    }

    /** Describes the car as a user does: manufacturer and model, year and month, engine, chassis, equipment, then the contact. */
    static String[] describe(VehicleEvaluationFormActivity form, SimpleDialog[] last, String phone) throws Exception {
        // One tap on the first field opens the manufacturer list and then the model list.
        form.findViewById(R.id.listValue1).performClick();
        assertEquals("Dacia", choose(form, last, 0));
        assertEquals("Logan II", choose(form, last, 0));
        form.findViewById(R.id.listValue2).performClick();
        assertEquals("2020", choose(form, last, 0));
        // Row 2 is the third month, which the backend order later stores as month 3.
        assertEquals("Martie", choose(form, last, 2));
        textWith(form.dialog.getWindow().getDecorView(), "OK").performClick(); // the month is taken with OK
        form.findViewById(R.id.listValue3).performClick();
        String engine = choose(form, last, 0);
        form.findViewById(R.id.listValue4).performClick();
        String chassis = choose(form, last, 0);
        form.findViewById(R.id.listValue5).performClick();
        String equipment = choose(form, last, 0);
        // A last idle runs the final pick's follow-up work before the text fields are filled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Mileage 85000 is the value the manufacturer-change test expects to survive.
        form.listValue6.setText("85000");
        form.listValue7.setText(phone);
        form.listValue8.setText("ion.popescu@mail.example");
        return new String[]{engine, chassis, equipment};
    }

    /** From the home screen's menu to the evaluation form. */
    static VehicleEvaluationFormActivity openForm() throws Exception {
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        // The home menu loads asynchronously, so a cell can only be found once a row exists.
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.centerMenuList)).getChildCount() > 0));
        View cell = textWith(home.findViewById(R.id.centerMenuList), "Evaluare auto"); // the menu's cell, tapped
        while (!(cell instanceof HomepageCenterMenuListItemCell)) cell = (View) cell.getParent();
        ((HomepageCenterMenuListItemCell) cell).mainContainer.performClick();
        VehicleEvaluationSplashActivity splash = next(home, VehicleEvaluationSplashActivity.class);
        splash.findViewById(R.id.continueBtn).performClick();
        return next(splash, VehicleEvaluationFormActivity.class);
    }

    @Test
    public void withNoCreditTheEvaluationIsPaidFor() throws Exception {
        // Zero credits makes the form ask for a payment method once it validates.
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 0);
        VehicleEvaluationFormActivity form = openForm();
        SimpleDialog[] last = {null};
        String[] picked = describe(form, last, "072212345"); // a digit short
        String engine = picked[0], chassis = picked[1], equipment = picked[2];
        List<String> shown = texts(form.getWindow().getDecorView(), new ArrayList<>());
        // The fields show manufacturer with model and year with month joined by a space, along
        // with the notice that no credits remain.
        assertTrue(shown.toString(), shown.containsAll(List.of("Dacia Logan II", "2020 Martie", engine, chassis, equipment,
                "Nu mai aveti evaluari disponibile. Puteti cumpara o evaluare noua.")));
        form.findViewById(R.id.continueBtn).performClick();
        // The nine-digit phone fails validation: a dialog with the error text, and no activity
        // started until it is corrected.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains(form.getString(R.string.road_assistance_validation_error_message)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, shadowOf(form).peekNextStartedActivity());
        form.listValue7.setText("0722123456");
        form.findViewById(R.id.continueBtn).performClick();
        // no credit: the payment is chosen, by card
        assertTrue(AppHost.waitFor(() -> form.dialog != last[0] && form.dialog.isShowing()));
        textWith(form.dialog.getWindow().getDecorView(), "card").performClick();
        VehicleEvaluationConfirmationActivity confirm = next(form, VehicleEvaluationConfirmationActivity.class);
        confirm.findViewById(R.id.continueBtn).performClick();
        VehicleEvaluationPaymentActivity pay = next(confirm, VehicleEvaluationPaymentActivity.class);
        String id = SollenoApplication.vehicleEvaluationOrderInfo.id;
        // As for travel, the page address carries the order id, the chosen method's price and the
        // encoded email, with an empty user_email.
        assertEquals("https://www.shop.example/mobile/index/shop-evaluareauto?id_order=" + id + "&price=" + SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.price
                + "&email=ion.popescu%40mail.example&user_email=", shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
        // The backend lists evaluations by email; the one with this id is found by a scan and
        // holds the third month as 3, the corrected phone, no payment, and the credit count is
        // still zero.
        List<org.json.JSONObject> orders = ((VeziCatFaceArea) backend.area("vezicatface")).evaluationsOf("ion.popescu@mail.example");
        org.json.JSONObject order = null;
        for (org.json.JSONObject o : orders) if (o.getString("id").equals(id)) order = o;
        assertEquals("3", order.getJSONObject("inputs").getString("month"));
        assertEquals("0722123456", order.getJSONObject("inputs").getString("phone"));
        assertTrue(!order.getBoolean("paid"));
        assertEquals(0, VehicleEvaluationAPI.getEvaluationsCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCreditPaysForTheEvaluationWhoseResultAndHistoryShow() throws Exception {
        // One credit lets the form skip payment; the result opens directly and the count drops
        // from 1 to 0.
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 1);
        VehicleEvaluationFormActivity form = openForm();
        SimpleDialog[] last = {null};
        describe(form, last, "0722123456");
        form.findViewById(R.id.continueBtn).performClick();
        VehicleEvaluationResultActivity result = next(form, VehicleEvaluationResultActivity.class);
        assertEquals(0, VehicleEvaluationAPI.getEvaluationsCount(RuntimeEnvironment.getApplication()));
        // the value tab first, once the server's prices are in
        assertTrue(AppHost.waitFor(() -> texts(result.tab1Container, new ArrayList<>()).contains("Valoare autovehicul")
                && texts(result.tab1Container, new ArrayList<>()).stream().anyMatch(t -> t.matches("\\d+ EUR"))));
        // Each tab button swaps which container is visible; the hiding of tab 1 shows the switch
        // happened.
        result.findViewById(R.id.tabItem2Btn).performClick();
        assertEquals(View.GONE, result.tab1Container.getVisibility());
        assertTrue(texts(result.tab2Container, new ArrayList<>()).contains("Cost combustibil"));
        result.findViewById(R.id.tabItem3Btn).performClick();
        assertTrue(texts(result.tab3Container, new ArrayList<>()).contains("Rating total"));
        // the reliability mark shows as five stars, as many of them full as the server's whole mark
        ViewGroup stars = result.tab3ListItem2.starsContainer;
        assertEquals(5, stars.getChildCount());
        int full = 0;
        for (int i = 0; i < 5; i++)
            if (shadowOf(((android.widget.ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.vehicle_evaluation_star_full) full++;
        // The server's mark is read as a string through getSubvalueForKeys, so the count is
        // compared as text: a mark of 3 needs exactly 3 full stars.
        assertEquals(result.evaluationResult.getSubvalueForKeys("stars", "value", "reliability"), String.valueOf(full));
        // the counter in the action bar opens the history, which holds this evaluation
        String id = SollenoApplication.vehicleEvaluationOrderInfo.id;
        // The history row is written asynchronously, so the wait keeps the history from opening
        // without it.
        assertTrue(AppHost.waitFor(() -> VehicleEvaluationDatabaseHandler.getInstance(result).getOrder(id) != null));
        result.vehicleEvaluationCounterView.performClick();
        assertEquals(View.VISIBLE, result.vehicleEvaluationHistoryView.getVisibility());
        // Being the newest, this evaluation heads the history list.
        assertEquals(id, result.vehicleEvaluationHistoryView.mainListData.get(0).id);
    }

    @Test
    public void anotherManufacturerClearsEverythingChosenBelowIt() throws Exception {
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 0);
        VehicleEvaluationFormActivity form = openForm();
        SimpleDialog[] last = {null};
        describe(form, last, "0722123456");
        // A second pick of manufacturer: row 1, then its first model.
        form.findViewById(R.id.listValue1).performClick();
        String other = choose(form, last, 1);
        String model = choose(form, last, 0);
        assertEquals(other + " " + model, form.listValue1.getText().toString());
        // The year, engine, chassis and equipment fields all empty, and the order loses its year,
        // since they hang on the manufacturer; the typed mileage is kept.
        for (int f : new int[]{R.id.listValue2, R.id.listValue3, R.id.listValue4, R.id.listValue5})
            assertEquals("", ((com.ixnonia.mstd.widgets.EditTextSpinner) form.findViewById(f)).getText().toString());
        assertEquals("", SollenoApplication.vehicleEvaluationOrderInfo.year);
        assertEquals("85000", form.listValue6.getText().toString());
    }
}
