/*
 * Carries a set of order details from one screen to RovinietaConfirmActivity. On creation the
 * activity copies every value from the launching intent's extras into its fields. When the
 * pay-with-card button is clicked, it puts those values back into a new intent under the same
 * keys, adds the sms_payment flag set to false, and starts the confirmation screen.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Intent;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import java.util.Calendar;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.model.VignetteDuration;
import net.zenvevik.android.solleno.utils.DateTimbruMediu;

@EActivity(R.layout.mready_rovinieta_sms_not_allowed_activity)
public class RovinietaSMSNotAllowedActivity extends ActivityBaseWhite {

    /**
     * These keys are used both to read the incoming extras and to write the outgoing ones. The
     * launching activity and RovinietaConfirmActivity must use exactly these strings, prefixes
     * included.
     */
    public static final String EXTRA_VEHICLE_CATEGORY = "net.zenvevik.android.solleno.solleno.intent.extra.vehicle_category";
    public static final String EXTRA_START_DATE = "net.zenvevik.android.solleno.solleno.intent.extra.start_date";
    public static final String EXTRA_DURATION = "net.zenvevik.android.solleno.solleno.intent.extra.duration";
    public static final String EXTRA_REGISTRATION_NUMBER = "net.zenvevik.android.solleno.intent.extra.registration_number";
    public static final String EXTRA_CHASSIS = "net.zenvevik.android.solleno.intent.extra.chassis";
    public static final String EXTRA_BUYER_NAME = "net.zenvevik.android.solleno.intent.extra.buyer_name";
    public static final String EXTRA_BUYER_PHONE = "net.zenvevik.android.solleno.intent.extra.buyer_phone";
    public static final String EXTRA_BUYER_EMAIL = "net.zenvevik.android.solleno.intent.extra.buyer_email";
    public static final String EXTRA_COUNTRY = "net.zenvevik.android.solleno.intent.extra.country";

    private DateTimbruMediu.CategorieSolleNoVinieta vehicleCategory;
    private Calendar startDate;
    private VignetteDuration duration;
    private String registrationNumber;
    private String chassis;
    private String buyerName;
    private String buyerPhone;
    private String buyerEmail;
    private String country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields must be filled here, before any click can happen, because payWithCard only
        // forwards what getExtras stored.
        getExtras();
    }

    @Click(R.id.rovinietaPayWithCard)
    public void payWithCard() {
        Intent intent = new Intent(this, RovinietaConfirmActivity.class);

        // Each value goes out under the key it was read with. A value that was missing on arrival
        // is forwarded as null.
        intent.putExtra(EXTRA_VEHICLE_CATEGORY, vehicleCategory);
        intent.putExtra(EXTRA_START_DATE, startDate);
        intent.putExtra(EXTRA_DURATION, duration);
        intent.putExtra(EXTRA_REGISTRATION_NUMBER, registrationNumber);
        intent.putExtra(EXTRA_CHASSIS, chassis);
        intent.putExtra(EXTRA_BUYER_NAME, buyerName);
        intent.putExtra(EXTRA_BUYER_PHONE, buyerPhone);
        intent.putExtra(EXTRA_BUYER_EMAIL, buyerEmail);
        intent.putExtra(EXTRA_COUNTRY, country);
        // The receiver reads this flag under a literal key that has no constant here, so the
        // string must match on both sides.
        intent.putExtra("net.zenvevik.android.solleno.intent.extra.sms_payment", false);

        startActivity(intent);
    }

    /**
     * The category and start date are read with the untyped get and then cast, so the sender must
     * have stored them as those exact types. The duration must arrive as a Parcelable. A missing
     * string key yields null.
     */
    private void getExtras() {
        @SuppressWarnings("ConstantConditions")
        Bundle extras = getIntent().getExtras();

        vehicleCategory = (DateTimbruMediu.CategorieSolleNoVinieta) extras.get(EXTRA_VEHICLE_CATEGORY);
        startDate = (Calendar) extras.get(EXTRA_START_DATE);
        duration = (VignetteDuration) extras.getParcelable(EXTRA_DURATION);
        registrationNumber = extras.getString(EXTRA_REGISTRATION_NUMBER);
        chassis = extras.getString(EXTRA_CHASSIS);
        buyerName = extras.getString(EXTRA_BUYER_NAME);
        buyerPhone = extras.getString(EXTRA_BUYER_PHONE);
        buyerEmail = extras.getString(EXTRA_BUYER_EMAIL);
        country = extras.getString(EXTRA_COUNTRY);
    }
}
