/*
 * Takes a one-traveller trip to the payment page, then imitates the shop sending the embedded page
 * to a return address by calling the page's WebViewClient directly. What follows depends on that
 * address and on whether the backend's travel area has the order marked paid: the result with the
 * paid date, a failure alert that closes the page, or the result with no date and an error dialog.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import backend.TravelArea;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the payment page: the shop's return address opens the result with the paid order, or tells of a failed payment. */
@RunWith(RobolectricTestRunner.class)
public class TravelInsuranceResultJobTest extends BackendTestBase {
    /** A trip of one traveller up to its payment page. */
    static TravelInsurancePaymentActivity payment() throws Exception {
        // Reuses the shared route with the traveller type as offered; the identity document stays
        // the default kind, with series and number in two fields.
        TravelInsurancePersonInfoActivity people = TravelInsuranceJobTest.travellers(-1);
        assertTrue(AppHost.waitFor(() -> people.personList.getChildCount() > 0));
        TravelInsurancePersonInfoView t = (TravelInsurancePersonInfoView) people.personList.getChildAt(0);
        t.listValue1.setText("Ionescu");
        t.listValue2.setText("Maria");
        t.listValue3.setText("1900101011232");
        t.listValue5a.setText("CD");
        t.listValue5b.setText("654321");
        AppHost.pick(t.listValue7, 0);
        AppHost.pick(t.listValue8, 0);
        t.listValue9a.setText("Florilor");
        t.listValue9b.setText("3");
        people.findViewById(R.id.continueBtn).performClick();
        TravelInsuranceOffersActivity offers = AppHost.next(people, TravelInsuranceOffersActivity.class);
        assertTrue(AppHost.waitFor(() -> offers.offerList.getCount() > 0));
        // The first offer of the default category is bought; no category is chosen here.
        offers.offerList.getAdapter().getView(0, null, offers.offerList).findViewById(R.id.buyBtn).performClick();
        TravelInsuranceConfirmationActivity confirm = AppHost.next(offers, TravelInsuranceConfirmationActivity.class);
        confirm.findViewById(R.id.termsCheckbox).performClick();
        confirm.findViewById(R.id.continueBtn).performClick();
        return AppHost.next(confirm, TravelInsurancePaymentActivity.class);
    }

    /**
     * Only onPageStarted is called, as a browser would when starting to load the address; the
     * activity's reaction to that address is what the tests observe.
     */
    static void returnTo(TravelInsurancePaymentActivity pay, String url) {
        WebView web = (WebView) pay.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
    }

    @Test
    public void aPaidOrderEndsOnItsResult() throws Exception {
        TravelInsurancePaymentActivity pay = payment();
        String orderId = SollenoApplication.travelInsurance.sollenoOrderID;
        TravelArea travel = (TravelArea) backend.area("travel");
        // Marking the order paid before the return is what lets the result show a payment date.
        assertTrue(travel.markPaid(orderId));
        returnTo(pay, "http://www.shop.example/ok?id_order=" + orderId);
        assertTrue(pay.isFinishing());
        TravelInsuranceResultActivity result = AppHost.next(pay, TravelInsuranceResultActivity.class);
        String paidAt = travel.order(orderId).getString("paid_at");
        TextView details = (TextView) result.findViewById(R.id.orderDetails);
        // The details fill in asynchronously, so the date is awaited before the exact comparison.
        assertTrue(AppHost.waitFor(() -> details.getText().toString().endsWith(paidAt)));
        assertEquals("ID comanda: " + orderId + "\nData comanda: " + paidAt, details.getText().toString());
    }

    @Test
    public void aFailedPaymentSaysSoAndGoesBack() throws Exception {
        TravelInsurancePaymentActivity pay = payment();
        returnTo(pay, "http://www.shop.example/not-ok");
        // A return address other than the ok one raises this alert and starts nothing; its neutral
        // button closes the payment page.
        assertEquals("Plata card esuata. Va rugam sa reluati procesul.", AppHost.alert());
        assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the button's handler so that finishing can be seen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aReturnForAnUnpaidOrderShowsNoDateAndAnError() throws Exception {
        TravelInsurancePaymentActivity pay = payment();
        String orderId = SollenoApplication.travelInsurance.sollenoOrderID;
        returnTo(pay, "http://www.shop.example/ok?id_order=" + orderId); // the billing service never confirmed it
        TravelInsuranceResultActivity result = AppHost.next(pay, TravelInsuranceResultActivity.class);
        // The result opens anyway; the refusal shows as an alert titled Eroare, and the date falls
        // back to a dash.
        assertTrue(AppHost.waitFor(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "Eroare".contentEquals(shadowOf(d).getTitle());
        }));
        assertEquals("ID comanda: " + orderId + "\nData comanda: -", ((TextView) result.findViewById(R.id.orderDetails)).getText().toString());
    }
}
