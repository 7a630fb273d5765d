package com.ixnonia.mstd.modules.vehicleevaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import backend.Backend;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** D10: an evaluation uses a stored credit when there is one, else asks for a payment; a paid one leaves no credit behind. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationCreditTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static int credits() {
        return VehicleEvaluationAPI.getEvaluationsCount(RuntimeEnvironment.getApplication());
    }

    private static VehicleEvaluationFormActivity form(int credits) {
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), credits);
        return Robolectric.buildActivity(VehicleEvaluationFormActivity.class).setup().get();
    }

    @Test
    public void aStoredCreditIsSpentOnTheEvaluation() {
        VehicleEvaluationFormActivity form = form(1);
        form.goToNextScreen();
        assertEquals(0, credits());
        assertEquals(VehicleEvaluationResultActivity.class.getName(), Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoCreditThePaymentChoiceOpens() throws Exception {
        final VehicleEvaluationFormActivity form = form(0);
        assertTrue(AppHost.waitFor(() -> SollenoApplication.vehicleEvaluationNomenclator != null
                && SollenoApplication.vehicleEvaluationNomenclator.has("payment_type")));
        form.goToNextScreen();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice != null && choice.isShowing());
        assertEquals(0, credits());
        assertEquals(null, Shadows.shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aPaidEvaluationOpensItsResultAndLeavesNoSpareCredit() {
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 0);
        SollenoApplication.vehicleEvaluationOrderInfo.id = "77";
        SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.name = "card";
        VehicleEvaluationPaymentActivity pay = Robolectric.buildActivity(VehicleEvaluationPaymentActivity.class).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.webview);
        // the payment service reports success by sending the page to its ok address
        Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.shop.example/ok?id_order=77", null);

        Intent next = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(VehicleEvaluationResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(VehicleEvaluationPaymentActivity.KEY_PAYMENT_MADE, false));
        assertEquals(0, credits());
    }
}
