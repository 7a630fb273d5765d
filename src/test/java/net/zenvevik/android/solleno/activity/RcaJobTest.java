/*
 * Walks the car insurance purchase screen by screen under Robolectric. It goes from the car's
 * details through the owner, the policy, the server's offers, billing, shipping and the order, and
 * ends with a saved but unpaid order in the test backend. Each screen is reached with next from
 * the one before it. The loaded helper waits for the progress dialog a screen opens on start, so
 * fields are filled only after the server's lists have arrived. A second test fills the shared
 * DataStore singleton directly and opens only the order screen, to check how the policy period is
 * shown.
 */
package net.zenvevik.android.solleno.activity;

import static com.quaterio.solleno.AppHost.next;
import static net.zenvevik.android.solleno.activity.PaidServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.PaymentsArea;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import java.util.Calendar;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RcaJobTest extends BackendTestBase {
    @After
    public void appStops() {
        PaidServiceScreens.appStops();
    }

    /**
     * Sets the text directly on the view with the given id, which must be a TextView or a subclass
     * such as EditText.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until the progress dialog a screen opened on start has closed (its server calls are answered). */
    static void loaded() throws Exception {
        // Takes whatever dialog was shown last; a null dialog counts as already loaded, so screens
        // that open none pass at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> loading == null || !loading.isShowing()));
    }

    /**
     * Returns the first child whose collected texts include the given text, or null when no row
     * matches.
     */
    static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** Car, owner, insurance, the server's offers, billing, shipping, order, and the payment page (unpaid). */
    @Test
    public void rcaInsurance() throws Exception {
        RCACarInfoActivity_ car = next(homeAction(9), RCACarInfoActivity_.class);
        loaded();
        pick(car.findViewById(R.id.sp_rca_vehicleType), "Autoturism");
        pick(car.findViewById(R.id.sp_brand), "Dacia");
        pick(car.findViewById(R.id.sp_model), "Logan");
        pick(car.findViewById(R.id.sp_productionYear), "2018");
        pick(car.findViewById(R.id.sp_rca_fuel), "Benzina");
        type(car, R.id.et_rca_cylinder_capacity, "1461");
        type(car, R.id.et_rca_power, "66");
        type(car, R.id.et_seats_no, "5");
        type(car, R.id.et_weight, "1500");
        type(car, R.id.et_rca_civ, "A123456");
        // Clicks only when unchecked, so the box ends up checked whatever its starting state.
        if (!((android.widget.CheckBox) car.findViewById(R.id.RCACarInfo_notRegistered)).isChecked())
            car.findViewById(R.id.RCACarInfo_notRegistered).performClick();
        type(car, R.id.et_registrationNo, "AB 12 CDE");
        // a chassis number one character short: its label shows the error and nothing goes on
        type(car, R.id.et_rca_chassis, "UU1LSDAAH5812345");
        car.findViewById(R.id.RCACarInfo_continue).performClick();
        // The rejected chassis number turns its label to the error colour, and the next assertion
        // shows that no screen was started.
        assertEquals(car.getResources().getColor(R.color.label_Error), ((TextView) car.findViewById(R.id.tv_rca_chassis)).getCurrentTextColor());
        assertNull(shadowOf(car).getNextStartedActivity());
        // The same number with one more character, 17 in all, lets continue open the owner screen.
        type(car, R.id.et_rca_chassis, "UU1LSDAAH58123456");
        car.findViewById(R.id.RCACarInfo_continue).performClick();

        RCAOwnerInfoActivity_ owner = next(car, RCAOwnerInfoActivity_.class);
        loaded();
        type(owner, R.id.RCA_Owner_LastName, "Popescu");
        type(owner, R.id.RCA_Owner_FirstName, "Ion");
        type(owner, R.id.RCA_Owner_Phone, "0721234567");
        type(owner, R.id.RCA_Owner_Email, "ion.popescu@mail.example");
        type(owner, R.id.RCA_Owner_CNP_CUI, "1850312401233");
        pick(owner.findViewById(R.id.di_licence_since), "2010");
        pick(owner.findViewById(R.id.RCA_Owner_District), "Alba");
        pick(owner.findViewById(R.id.RCA_Owner_City), "Alba Iulia");
        type(owner, R.id.RCA_Owner_Stret, "Strada Unirii");
        type(owner, R.id.RCA_Owner_StreetNo, "10");
        owner.findViewById(R.id.RCA_Owner_Continue).performClick();

        RCAInsuranceInfoActivity_ insurance = next(owner, RCAInsuranceInfoActivity_.class);
        loaded();
        // The activity domain chosen here later shows up in the saved order.
        pick(insurance.findViewById(R.id.RCA_Owner_ActivityDomain), "taxi");
        // The policy starts five days after today, so the date is always in the future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 5);
        date(insurance.findViewById(R.id.di_insurance_start_date), start);
        insurance.findViewById(R.id.btRovinietaLoginNext).performClick();

        RCAOffersActivity_ offers = next(insurance, RCAOffersActivity_.class);
        ViewGroup list = (ViewGroup) offers.findViewById(R.id._rca_list_offers);
        // every insurer priced both durations (the server's premium: 1461 cc, 41 years, taxi)
        assertTrue(AppHost.waitFor(() -> texts(laidOut(list)).contains("1218 RON") && !texts(list).contains("0 RON")));
        System.out.println("RCA offers: " + texts(list));
        // Picks the named insurer's row and taps its 12-month price cell to go on to billing.
        rowWith(list, "Dunarea Asig").findViewById(R.id.rl_12months).performClick();

        RCABillingInfoActivity_ billing = next(offers, RCABillingInfoActivity_.class);
        loaded();
        // Copies the owner's data into billing before continuing.
        billing.findViewById(R.id.RCA_BillingSameInfo_Button).performClick();
        billing.findViewById(R.id.RCA_Billing_btnContinue).performClick();

        RCAShippingActivity_ shipping = next(billing, RCAShippingActivity_.class);
        loaded();
        shipping.findViewById(R.id.RCA_Delivery_Button).performClick();
        shipping.findViewById(R.id.BuyRCA_Button).performClick();

        RCAOrderActivity_ order = next(shipping, RCAOrderActivity_.class);
        System.out.println("RCA order: " + screen(order));
        order.findViewById(R.id.rca_confirm_cbTerms).performClick();
        order.findViewById(R.id.rca_confirm_next).performClick();
        // Confirming with the terms ticked opens the pay dialog, after which the payment page
        // address can be read.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof net.zenvevik.android.solleno.usercontrols.PayDialog));
        Uri page = Uri.parse(paymentPage());
        assertEquals("m.carshop.example", page.getHost());
        // The offer's whole price 1218 comes back on the page with two decimals.
        assertEquals("1218.00", page.getQueryParameter("price"));
        // The order is looked up in the backend's payments area by the id_order parameter of the
        // page address; it is saved but not yet paid.
        JSONObject saved = ((PaymentsArea) backend.area("payments")).order(page.getQueryParameter("id_order"));
        assertEquals("taxi", saved.getString("activityDomain"));
        assertEquals("salvata", saved.getString("status"));
        assertFalse(saved.getBoolean("paid"));
    }

    /**
     * Fills the DataStore singleton's order parameters and chosen offer, which the order screen
     * reads on setup, and then returns the duration line the screen shows. The values stay in the
     * singleton after the call.
     */
    static String period(String start, String months) {
        net.zenvevik.android.solleno.model.RCAOrderParams params = new net.zenvevik.android.solleno.model.RCAOrderParams();
        params.insuranceStartDate = start;
        params.periodInMonths = months;
        params.registrationNr = "AB12CDE";
        net.zenvevik.android.solleno.model.RCAOfferModel offer = new net.zenvevik.android.solleno.model.RCAOfferModel();
        offer.setInsurerName("Dunarea Asig");
        offer.setPrice("1218");
        net.zenvevik.android.solleno.datalayer.DataStore.getInstance().rcaOrderParams = params;
        net.zenvevik.android.solleno.datalayer.DataStore.getInstance().rcaOfferModel = offer;
        RCAOrderActivity_ order = org.robolectric.Robolectric.buildActivity(RCAOrderActivity_.class).setup().get();
        return ((TextView) order.findViewById(R.id.rca_confirm_duration)).getText().toString();
    }

    /** The policy ends the day before the same date 6 or 12 months on; a month's last days end on the shorter month's last day but one. */
    @Test
    public void rcaPeriodShownOnTheOrder() {
        // A start in mid-month runs 12 months and ends one day short of the same day a year later.
        assertEquals("15 martie 2027 - 14 martie 2028 (12 luni)", period("2027-03-15", "12"));
        // A start on the first of a month ends on the last day of the month before, a year later.
        assertEquals("01 ianuarie 2027 - 31 decembrie 2027 (12 luni)", period("2027-01-01", "12"));
        // A start on the 31st with 6 months lands in February; by the rule above it ends on that
        // month's last day but one.
        assertEquals("31 august 2026 - 27 februarie 2027 (6 luni)", period("2026-08-31", "6"));
    }
}
