/*
 * Starts the vehicle-evaluation payment page over a prepared order with no credits stored, calls
 * its WebViewClient with the success address for that order, and checks that the result screen is
 * started with the payment flag while the credit count stays at zero.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;


import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A paid evaluation opens its result and leaves no credit behind. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationCreditTest extends BackendTestBase {
    private static int credits() {
        return VehicleEvaluationAPI.getEvaluationsCount(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPaidEvaluationOpensItsResultAndLeavesNoSpareCredit() {
        // Zero credits first, so any count above zero afterwards could only come from the
        // payment's handling.
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 0);
        SollenoApplication.vehicleEvaluationOrderInfo.id = "77";
        SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.name = "card";
        VehicleEvaluationPaymentActivity pay = Robolectric.buildActivity(VehicleEvaluationPaymentActivity.class).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.webview);
        // the payment service reports success by sending the page to its ok address
        Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.shop.example/ok?id_order=77", null);

        // getNextStartedActivity takes the intent the page started in reply to the address.
        Intent next = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(VehicleEvaluationResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(VehicleEvaluationPaymentActivity.KEY_PAYMENT_MADE, false));
        assertEquals(0, credits());
    }
}
