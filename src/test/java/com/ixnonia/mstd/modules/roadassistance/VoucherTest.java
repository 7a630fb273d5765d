/*
 * Builds the road-assistance finalisation screen over a fixed card and a fresh order, both held in
 * SollenoApplication's static fields, then types a voucher code, taps to check it and reads the
 * price label once the server's answer has arrived. The three tests differ only in payment type
 * and code, so the price shown is what each checks.
 */
package com.ixnonia.mstd.modules.roadassistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;


import com.ixnonia.mstd.models.RoadAssistanceCardObject;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finalising a road-assistance order: a voucher checked on the server takes its share off the card's price, or gives the SMS price outright. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends BackendTestBase {
    /** The holiday card "Vacanta Standard" as the card list gives it, and a new order paid as chosen. */
    private static String finalPriceWithVoucher(String paymentType, String code) throws Exception {
        RoadAssistanceCardObject card = new RoadAssistanceCardObject();
        card.cardID = "11";
        card.cardTitle = "Vacanta Standard";
        card.cardType = "1";
        card.cardOriginalPrice = "49";
        card.cardReducedPrice = "0";
        card.cardPriceCurrency = "RON";
        card.cardOriginalPriceSMS = "45";
        card.cardReducedPriceSMS = "0";
        card.cardPriceCurrencySMS = "RON";
        // The screen is built only after these statics are set, and being static they carry over
        // between tests, so each call replaces both card and order.
        SollenoApplication.roadAssistanceSelectedCard = card;
        SollenoApplication.roadAssistanceOrderInfo = new RoadAssistanceOrderInfo();
        SollenoApplication.roadAssistanceOrderInfo.paymentType = paymentType;

        final RoadAssistanceCardFinalizationActivity_ screen = Robolectric.buildActivity(RoadAssistanceCardFinalizationActivity_.class).setup().get();
        ((EditText) screen.findViewById(R.id.listValue7)).setText(code);
        // The check answers asynchronously, hence the wait below; it must see a non-empty voucher
        // value even for a refused code, or assertTrue fails.
        screen.findViewById(R.id.disclosure7).performClick();
        assertTrue(AppHost.waitFor(() -> SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherValue.length() > 0));
        return ((TextView) screen.findViewById(R.id.listLabel8d2)).getText().toString();
    }

    @Test
    public void aCardPaymentTakesTheVouchersPercentOffThePrice() throws Exception {
        // Payment type 0 prices from the card's 49: 44.1 is 49 less a tenth, and the same value is
        // stored in the order's finalPrice.
        assertEquals("44.1 RON", finalPriceWithVoucher("0", "VARA10"));
        assertEquals(44.1f, SollenoApplication.roadAssistanceOrderInfo.finalPrice, 0.001f);
    }

    @Test
    public void anSmsPaymentPaysTheReducedAmountTheServerGives() throws Exception {
        // Type 1 uses the SMS price of 45, and 40.5 is a tenth off it; the label gains the TVA
        // suffix.
        assertEquals("40.5 RON + TVA", finalPriceWithVoucher("1", "VARA10"));
    }

    @Test
    public void aVoucherTheServerRefusesLeavesThePrice() throws Exception {
        // A refused code leaves the card price, shown with one decimal as 49.0.
        assertEquals("49.0 RON", finalPriceWithVoucher("0", "ANUAL20"));
    }
}
