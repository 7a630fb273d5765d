/*
 * Drives the road-assistance card purchase in Robolectric against the test backend. The flow runs
 * from the home menu through the card list, card details, vehicle, owner, finalization and
 * confirmation, ending at either a payment page or a result screen. next is the common step: it
 * waits for a screen to start, checks its class and sets up that activity from the intent.
 * vehicleScreen and companyScreen build the shared first half, and payBy fills in a private owner
 * and picks a payment way. Each test then checks the order the backend stored, found through the
 * order id the app keeps in SollenoApplication.
 */
package com.ixnonia.mstd.modules.roadassistance;

import static com.quaterio.solleno.AppHost.alert;
import static com.quaterio.solleno.AppHost.pick;
import static com.quaterio.solleno.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.AsigurariArea;

import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A road-assistance card chosen from the list, the vehicle and its owner, the card's details, the order and its payment. */
@RunWith(RobolectricTestRunner.class)
public class RoadAssistanceJobTest extends BackendTestBase {
    /**
     * Polls until the given activity has started another, consumes that intent and fails if it
     * opens a different class. It returns the controller so callers can drive the new screen's
     * lifecycle later.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
        assertTrue("no screen started from " + from.getClass().getSimpleName(), AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup();
    }

    /** From the home screen's menu to the vehicle screen of the first card of the given tab (0 holiday, 1 annual). */
    static RoadAssistanceVehicleInfoActivity_ vehicleScreen(int tab) throws Exception {
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        // The menu is filled asynchronously, so its first entries are awaited before any action is
        // triggered.
        assertTrue(AppHost.waitFor(() -> ((android.view.ViewGroup) home.findViewById(R.id.centerMenuList)).getChildCount() > 0));
        // Action 10 of the home menu must open the road-assistance splash, as the following next
        // call checks.
        HomepageAPI.callAction(home, 10, null);
        RoadAssistanceSplashActivity_ splash = next(home, RoadAssistanceSplashActivity_.class).get();
        // Tab 0 taps the holiday cards and any other value taps the annual cards. The first card's
        // name is then checked against that tab.
        splash.findViewById(tab == 0 ? R.id.holiday_cards : R.id.annual_cards).performClick();
        RoadAssistanceCardListActivity_ list = next(splash, RoadAssistanceCardListActivity_.class).get();
        assertTrue(AppHost.waitFor(() -> list.mainList.getChildCount() > 0));
        assertEquals("Card " + (tab == 0 ? "Vacanta Standard" : "Anual Standard"), ((TextView) list.mainList.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.mainList.getChildAt(0).findViewById(R.id.item).performClick();
        RoadAssistanceCardDetailsActivity_ details = next(list, RoadAssistanceCardDetailsActivity_.class).get();
        details.findViewById(R.id.btnContinue).performClick();
        ActivityController<RoadAssistanceVehicleInfoActivity_> vehicle = next(details, RoadAssistanceVehicleInfoActivity_.class);
        RoadAssistanceVehicleInfoActivity_ v = vehicle.get();
        // Rows in each pick list are chosen by their index.
        v.listValue1.setText("B123ABC");
        pick(v.findViewById(R.id.listItem2), 0);
        pick(v.findViewById(R.id.listItem3), 2);
        // The brand row opens a separate search screen rather than a dialog.
        v.findViewById(R.id.listItem4).performClick();
        RoadAssistanceVehicleInfoBrandsListActivity_ brands = next(v, RoadAssistanceVehicleInfoBrandsListActivity_.class).get();
        brands.searchField.setText("Dacia");
        // The wait lasts until the last row carries an id above 0, and that row is then clicked.
        assertTrue(AppHost.waitFor(() -> brands.mainList.getCount() > 0 && ((net.zenvevik.android.solleno.model.NameIDTouple) brands.mainList.getItemAtPosition(brands.mainList.getCount() - 1)).id > 0));
        brands.mainList.performItemClick(null, brands.mainList.getCount() - 1, 0);
        RoadAssistanceVehicleInfoModelListActivity_ models = next(brands, RoadAssistanceVehicleInfoModelListActivity_.class).get();
        assertTrue(AppHost.waitFor(() -> models.mainList.getCount() > 0));
        models.mainList.performItemClick(null, 0, 0);
        // Picking a model starts the vehicle screen again. The intent is consumed, but the test
        // keeps the existing vehicle activity instead of building a new one.
        Intent back = shadowOf(models).getNextStartedActivity();
        assertEquals(RoadAssistanceVehicleInfoActivity_.class.getName(), back.getComponent().getClassName());
        // The existing controller is cycled back to resumed, as when returning to the screen. The
        // brand field must then start with the chosen brand.
        vehicle.pause().stop().restart().start().resume(); // the vehicle screen comes back to the front
        assertTrue(v.listValue4.getText().toString().startsWith("Dacia "));
        pick(v.findViewById(R.id.listItem7), 0);
        return v;
    }

    /** The owner as a private person, then the way of payment picked in the dialog that follows. */
    static void payBy(RoadAssistancePersonInfoActivity_ person, int way) throws Exception {
        person.listValue1.setText("Popescu");
        person.listValue2.setText("Ion");
        person.listValue3.setText("1900101011232");
        pick(person.findViewById(R.id.listItem4), 0);
        pick(person.findViewById(R.id.listItem5), 0);
        person.listValue6.setText("ion.popescu@mail.example");
        person.listValue7.setText("0722123456");
        // The poll keys on the dialog's title, so an earlier alert that is still showing is not
        // mistaken for the payment dialog.
        person.findViewById(R.id.submitBtn).performClick();
        // the payment dialog follows the server's check
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Selectare modalitate de plata".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        // Choosing a row is what moves on to the finalization screen, which callers then fetch
        // with next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);

    }

    @Test
    public void aHolidayCardIsOrderedAndItsPaymentPageOpens() throws Exception {
        RoadAssistanceVehicleInfoActivity_ v = vehicleScreen(0);
        // the seats are forgotten: the screen marks them and asks again
        v.findViewById(R.id.submitBtn).performClick();
        assertEquals(v.getString(R.string.road_assistance_validation_error_message), alert());
        assertNull(shadowOf(v).peekNextStartedActivity());
        // Row 4 of the seats list fills the missing field, after which the same submit moves on.
        pick(v.findViewById(R.id.listItem6), 4);
        v.findViewById(R.id.submitBtn).performClick();
        RoadAssistancePersonInfoActivity_ person = next(v, RoadAssistancePersonInfoActivity_.class).get();
        // A holiday card is delivered by e-mail, and the person screen states this before any data
        // is typed.
        assertEquals("Cardul de asistenta rutiera de vacanta va fi trimis pe adresa de e-mail indicata.", ((TextView) person.findViewById(R.id.deliveryMessage)).getText().toString());
        payBy(person, 0); // by card

        ActivityController<RoadAssistanceCardFinalizationActivity_> fin = next(person, RoadAssistanceCardFinalizationActivity_.class);
        RoadAssistanceCardFinalizationActivity_ f = fin.get();
        // the card starts in five days, picked in the calendar the start row opens
        java.util.Calendar start = java.util.Calendar.getInstance();
        // Five days after today. Once the start row is tapped, the date dialog is the latest
        // dialog, and its positive button applies the date as a user's OK would.
        start.add(java.util.Calendar.DATE, 5);
        f.findViewById(R.id.listItem2).performClick();
        android.app.DatePickerDialog calendar = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        calendar.updateDate(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The details row opens its own screen, and saving there finishes that screen and returns
        // the text.
        f.findViewById(R.id.listItem5).performClick();
        RoadAssistanceCardFinalizationDetailsActivity_ details = next(f, RoadAssistanceCardFinalizationDetailsActivity_.class).get();
        ((EditText) details.findViewById(R.id.detailsInput)).setText("Livrare dupa ora 17");
        details.findViewById(R.id.saveButton).performClick();
        assertTrue(details.isFinishing());
        // Pausing and resuming the finalization screen plays the return to it, after which it must
        // show the saved details.
        fin.pause().resume();
        assertEquals("Livrare dupa ora 17", ((TextView) f.findViewById(R.id.listValue5)).getText().toString());
        ((EditText) f.findViewById(R.id.listValue7)).setText("VARA10");
        f.findViewById(R.id.btnSubmit).performClick();

        RoadAssistanceCardConfirmationActivity_ confirm = next(f, RoadAssistanceCardConfirmationActivity_.class).get();
        // texts collects the strings shown under the decor view. The summary must include the
        // card, the vehicle with its plate, the owner and the price.
        assertTrue(texts(confirm.getWindow().getDecorView(), new java.util.ArrayList<>()).containsAll(java.util.List.of("Card Vacanta - Vacanta Standard", "Autoturism - B123ABC", "Ion Popescu", "44.1 RON")));
        // The terms are accepted through their button before submitting.
        confirm.findViewById(R.id.termsBtn).performClick();
        confirm.findViewById(R.id.submitButton).performClick();
        RoadAssistanceMobilPayActivity_ pay = next(confirm, RoadAssistanceMobilPayActivity_.class).get();
        String url = shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        String orderId = SollenoApplication.roadAssistanceOrderInfo.orderID;
        // The payment URL carries the order id, the owner's names and the price, and ends with an
        // empty user_email value.
        assertEquals("https://m.shop.example/shop-9695?id_order=" + orderId + "&lastname=Popescu&firstname=Ion&price=44.1&user_email=", url);
        JSONObject order = ((AsigurariArea) backend.area("asigurari")).order(orderId);
        assertEquals("Livrare dupa ora 17", order.getString("details"));
        assertEquals("VARA10", order.getString("voucher"));
        // Card payment is stored as payment type 0, and placing the order alone does not mark it
        // paid.
        assertEquals("0", order.getString("payment_type"));
        assertTrue(!order.optBoolean("paid"));
    }

    @Test
    public void anAnnualCardPaidOnDeliveryGoesStraightToItsResult() throws Exception {
        RoadAssistanceVehicleInfoActivity_ v = vehicleScreen(1);
        pick(v.findViewById(R.id.listItem6), 4);
        pick(v.findViewById(R.id.listItem8), 0); // the owner: a private person
        v.findViewById(R.id.submitBtn).performClick();
        RoadAssistancePersonInfoActivity_ person = next(v, RoadAssistancePersonInfoActivity_.class).get();
        payBy(person, 1); // on delivery
        RoadAssistanceCardFinalizationActivity_ f = next(person, RoadAssistanceCardFinalizationActivity_.class).get();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DATE, 3);
        f.findViewById(R.id.listItem2).performClick();
        android.app.DatePickerDialog calendar = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        calendar.updateDate(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so the picked date is applied before submitting, whereas the
        // holiday test goes through the details screen first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        f.findViewById(R.id.btnSubmit).performClick();
        RoadAssistanceCardConfirmationActivity_ confirm = next(f, RoadAssistanceCardConfirmationActivity_.class).get();
        confirm.findViewById(R.id.termsBtn).performClick();
        confirm.findViewById(R.id.submitButton).performClick();

        // Payment on delivery skips the payment page and opens the result screen straight away.
        RoadAssistancePaymentResultActivity_ result = next(confirm, RoadAssistancePaymentResultActivity_.class).get();
        assertEquals(result.getString(R.string.road_assistance_paymentresult_card_payment_text2c), ((TextView) result.findViewById(R.id.listValue2)).getText().toString());
        String orderId = SollenoApplication.roadAssistanceOrderInfo.orderID;
        JSONObject order = ((AsigurariArea) backend.area("asigurari")).order(orderId);
        // The order object fetched here is the one being polled, so the confirmation must change
        // this same object on the backend. Payment type 2 marks payment on delivery.
        assertTrue(AppHost.waitFor(() -> order.optBoolean("confirmed")));
        assertEquals("2", order.getString("payment_type"));
        // The annual list's first card is stored as card id 21.
        assertEquals("21", order.getString("card_id"));
        assertTrue(!order.optBoolean("paid"));
    }

    /** The company's screen, reached from an annual card's vehicle owned by a company. */
    static RoadAssistanceCompanyInfoActivity_ companyScreen() throws Exception {
        RoadAssistanceVehicleInfoActivity_ v = vehicleScreen(1);
        pick(v.findViewById(R.id.listItem6), 4);
        pick(v.findViewById(R.id.listItem8), 1); // the owner: a company
        // Choosing the second owner row sends the submit to the company screen instead of the
        // person screen.
        v.findViewById(R.id.submitBtn).performClick();
        return next(v, RoadAssistanceCompanyInfoActivity_.class).get();
    }

    @Test
    public void aCardForACompanysCarAsksForTheCompany() throws Exception {
        companyScreen();
        // The owner choice is stored as text, and the second row becomes "2".
        assertEquals("2", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwner);
    }

    @Test
    public void aCompanyPhoneOfSpacesIsMarkedAndAskedAgain() throws Exception {
        RoadAssistanceCompanyInfoActivity_ company = companyScreen();
        // A phone made of ten spaces must be rejected like an empty one: the validation alert
        // appears and no screen starts.
        company.listValue6.setText("          ");
        company.findViewById(R.id.submitButton).performClick();
        assertEquals(company.getString(R.string.road_assistance_validation_error_message), alert());
        assertNull(shadowOf(company).peekNextStartedActivity());
    }
}
