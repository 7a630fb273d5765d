/*
 * Opens a PayDialog in a Robolectric activity, with a callback that records each reported result
 * into a list. It then calls the dialog's WebViewClient directly, through the shadow of its
 * WebView, to replay navigation events. The tests check which addresses end the payment: the
 * callback fires once with paid or unpaid and the dialog is dismissed. They also check which
 * addresses keep loading inside the dialog.
 */
package net.zenvevik.android.solleno.usercontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaterio.solleno.R;

import net.zenvevik.android.utils.Delegates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The card payment page (RCA, vignette, ad promotion): the page's redirect to the ok / not-ok
 * address ends the payment with that result and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /**
     * Collects every boolean the dialog passes to its callback. The size checks show that the
     * result is reported exactly once.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    private PayDialog open(String url) {
        // A fully set-up activity gives the dialog a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayDialog dialog = new PayDialog(activity, url, new Delegates.Action1<Boolean>() {
            @Override
            public void run(Boolean paid) {
                results.add(paid);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Reads the client that the dialog installed on its WebView. Calling its methods replays the
     * events a real page load would fire.
     */
    private WebViewClient client(PayDialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.webPayment)).getWebViewClient();
    }

    @Test
    public void thePaymentPageIsLoadedAndTheOkRedirectReportsPaid() {
        String page = "https://m.carshop.example/rca-shop?price=350.00&id_order=7";
        PayDialog dialog = open(page);
        WebView web = (WebView) dialog.findViewById(R.id.webPayment);
        // The dialog must load the URL it was given, unchanged.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A true return means the dialog consumes this navigation instead of letting the WebView
        // load the address.
        boolean handled = client(dialog).shouldOverrideUrlLoading(web, "https://m.auto.ro/ok?order=7");

        assertTrue(handled);
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theNotOkRedirectReportsUnpaid() {
        PayDialog dialog = open("https://m.vignetteshop.example/test-shop?nume=x");
        WebView web = (WebView) dialog.findViewById(R.id.webPayment);

        // The not-ok address is already handled in onPageStarted, not only in
        // shouldOverrideUrlLoading. The favicon argument is null.
        client(dialog).onPageStarted(web, "https://m.auto.ro/not-ok", null);

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherPagesStayInTheDialog() {
        PayDialog dialog = open("https://m.carshop.example/rca-shop?price=100.00");
        WebView web = (WebView) dialog.findViewById(R.id.webPayment);

        // A false return lets the WebView load the page itself. No result is reported and the
        // dialog stays open.
        assertFalse(client(dialog).shouldOverrideUrlLoading(web, "https://m.carshop.example/card-form"));

        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
    }
}
