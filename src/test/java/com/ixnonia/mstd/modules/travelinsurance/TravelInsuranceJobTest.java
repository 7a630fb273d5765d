/*
 * Drives the travel-insurance screens end to end under Robolectric against the test backend: a
 * shared route from the home menu fills the trip form and lands on the travellers' screen, and the
 * tests go on from there. The first test walks through offers, confirmation and the payment page,
 * then reads the stored order back from the backend's travel area to check what the screens sent;
 * the second checks how a couple's travellers are set up. Dialogs and posted work only advance
 * when the main looper is idled or a helper waits.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import static com.quaterio.solleno.AppHost.alert;
import static com.quaterio.solleno.AppHost.next;
import static com.quaterio.solleno.AppHost.pick;
import static com.quaterio.solleno.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.TravelArea;

import com.ixnonia.mstd.models.TravelInsuranceOfferObject;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import org.json.JSONObject;

import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The trip, its travellers, the offers for each insured amount, the confirmation with terms and the payment page. */
@RunWith(RobolectricTestRunner.class)
public class TravelInsuranceJobTest extends BackendTestBase {
    /**
     * Sets a date field to today plus the given days: the tap opens a DatePickerDialog, the latest
     * dialog is taken as that picker, and its positive button confirms it. Idling the main looper
     * afterwards runs the posted work so the field holds the date before the next step.
     */
    static void date(View field, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }


    /**
     * Collects the window's texts through AppHost.texts into a fresh list, for containment checks.
     */
    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    /** From the home screen's menu through a week's trip to Austria (travellers of the given row of types, -1 as offered) to the travellers' screen. */
    static TravelInsurancePersonInfoActivity travellers(int type) throws Exception {
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        // The home menu fills asynchronously, so its first row is awaited before the menu action
        // is called.
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.centerMenuList)).getChildCount() > 0));
        HomepageAPI.callAction(home, 34, null);
        TravelInsuranceSplashActivity splash = next(home, TravelInsuranceSplashActivity.class);
        splash.findViewById(R.id.continueBtn).performClick();
        TravelInsuranceTravelInfoActivity trip = next(splash, TravelInsuranceTravelInfoActivity.class);
        // Departure 10 days ahead and return 17 days ahead make a 7-day trip, the period the order
        // check expects.
        date(trip.listValue1, 10);
        date(trip.listValue2, 17);
        pick(trip.listValue4, 0);
        pick(trip.listValue5, 0);
        pick(trip.listValue6, 0);
        // A negative type leaves the traveller-type field as the form offers it; otherwise that
        // row of its list is picked.
        if (type >= 0) pick(trip.listValue7a, type);
        trip.listValue9.setText("ion.popescu@mail.example");
        trip.listValue10.setText("0722123456");
        trip.findViewById(R.id.continueBtn).performClick();
        return next(trip, TravelInsurancePersonInfoActivity.class);
    }

    @Test
    public void aTripIsInsuredUpToItsPaymentPage() throws Exception {
        TravelInsurancePersonInfoActivity people = travellers(-1);
        assertTrue(AppHost.waitFor(() -> people.personList.getChildCount() > 0));
        TravelInsurancePersonInfoView traveller = (TravelInsurancePersonInfoView) people.personList.getChildAt(0);
        traveller.listValue1.setText("Popescu");
        traveller.listValue2.setText("Ion");
        traveller.listValue3.setText("1900101011233"); // a mistyped last digit
        traveller.findViewById(R.id.documentType2Container).performClick(); // a passport: its whole number in the first field
        traveller.listValue5a.setText("051234567");
        people.findViewById(R.id.continueBtn).performClick();
        // The wrong check digit keeps the screen: an alert with the validation message, and no
        // activity started.
        assertEquals(people.getString(R.string.road_assistance_validation_error_message), alert());
        assertEquals(null, shadowOf(people).peekNextStartedActivity());
        traveller.listValue3.setText("1900101011232");
        // With the CNP corrected, the first rows of both pick lists and a street and number
        // complete the traveller.
        pick(traveller.listValue7, 0);
        pick(traveller.listValue8, 0);
        traveller.listValue9a.setText("Lalelelor");
        traveller.listValue9b.setText("10");
        people.findViewById(R.id.continueBtn).performClick();
        TravelInsuranceOffersActivity offers = next(people, TravelInsuranceOffersActivity.class);
        assertTrue(AppHost.waitFor(() -> offers.offerList.getCount() > 0));
        // the offers for 30 000 EUR
        String first = offers.offerListData.get(0).price;
        // Choosing the second category reloads the list; the wait also requires the first price to
        // differ from before, so a stale list is not read.
        offers.categoryList.getChildAt(1).performClick();
        assertTrue(AppHost.waitFor(() -> offers.offerList.getCount() > 0 && !offers.offerListData.get(0).price.equals(first)));
        TravelInsuranceOfferObject offer = offers.offerListData.get(0);
        // The row is built by the adapter directly, so its buy button can be tapped without the
        // list being laid out.
        View row = offers.offerList.getAdapter().getView(0, null, offers.offerList);
        assertEquals(offer.insurerName, ((TextView) row.findViewById(R.id.insurerName)).getText().toString());
        row.findViewById(R.id.buyBtn).performClick();

        TravelInsuranceConfirmationActivity confirm = next(offers, TravelInsuranceConfirmationActivity.class);
        assertTrue(screen(confirm).containsAll(List.of("Popescu Ion", "ion.popescu@mail.example")));
        confirm.findViewById(R.id.continueBtn).performClick();
        // Continuing before the terms are ticked only raises this alert.
        assertEquals("Pentru a continua va rugam sa acceptati termenii achizitiei!", alert());
        confirm.findViewById(R.id.termsCheckbox).performClick();
        confirm.findViewById(R.id.continueBtn).performClick();
        TravelInsurancePaymentActivity pay = next(confirm, TravelInsurancePaymentActivity.class);
        String orderId = SollenoApplication.travelInsurance.sollenoOrderID;
        // The payment page address carries the order id, the chosen offer's price and the
        // URL-encoded contact email, with an empty user_email.
        assertEquals("https://www.shop.example/mobile/index/shop-asigurarecalatorie?id_order=" + orderId + "&price=" + offer.price
                + "&email=ion.popescu%40mail.example&user_email=", shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
        // The backend's own record checks what was sent: the second category's amount, the 7-day
        // period, the corrected CNP, the passport type with its number, and no payment yet.
        JSONObject order = ((TravelArea) backend.area("travel")).order(orderId);
        assertEquals("30000", order.getString("insuredAmount"));
        assertEquals("7", order.getString("period"));
        assertEquals("1900101011232", order.getString("users[0][cnp]"));
        assertEquals("pasaport 051234567", order.getString("users[0][id_type]") + " " + order.getString("users[0][seria_ci]"));
        assertTrue(!order.optBoolean("paid"));
    }

    @Test
    public void aCoupleIsTwoTravellersTheSecondLivingWithTheFirst() throws Exception {
        // Row 1 of the traveller types yields two traveller views.
        TravelInsurancePersonInfoActivity people = travellers(1); // cuplu
        assertTrue(AppHost.waitFor(() -> people.personList.getChildCount() > 0));
        assertEquals(2, people.personList.getChildCount());
        TravelInsurancePersonInfoView first = (TravelInsurancePersonInfoView) people.personList.getChildAt(0);
        TravelInsurancePersonInfoView second = (TravelInsurancePersonInfoView) people.personList.getChildAt(1);
        assertEquals(View.GONE, first.findViewById(R.id.listItem61).getVisibility());
        assertTrue(second.sameAddress);
    }
}
