/*
 * Loads the paid promotion packages for the ad idAd from the server and hands them to the package
 * list. When a SELECT command arrives with a PaymentPackage payload, a dialog offers card or SMS
 * payment for that package. Card payment opens a PayDialog on a payment page built from idAd and
 * the package id; on success the activity finishes once the user confirms. SMS payment picks a
 * number by matching the carrier name and opens an SMS app, whose non-OK result is reported in
 * onActivityResult. Each choice and each cancel is recorded through analyticsUtils.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.model.PaymentPackage;
import net.zenvevik.android.solleno.usercontrols.PayDialog;
import net.zenvevik.android.solleno.usercontrols.PaymentPackageList;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.utils.DisplayUtils;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._pay_for_post_activity)
public class PayForPostActivity extends ActivityBaseWhite {
    /**
     * Request code for the SMS app, checked in onActivityResult.
     */
    private static final int SMS_PAYMENT = 1255;
    /**
     * Commands with this name are handled by handleSelectCommand; any other command goes to the
     * base class.
     */
    public static final String SELECT_PACKAGE_COMMAND = "SELECT";

    @Extra protected String idAd;
    @ViewById(R.id.pay_for_post_packages) protected PaymentPackageList theList;
    private String lastPaymentPackageName = "";
    /**
     * Created when the activity object is constructed, with the activity passed as its argument,
     * and reused by afterViews.
     */
    private SollenoApi api = new SollenoApi(this);

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName(SELECT_PACKAGE_COMMAND)) handleSelectCommand(command);
        else super.commandDispatched(command);
    }

    @AfterViews
    protected void afterViews() {
        // Scales the bottom view horizontally through DisplayUtils, with 480 as the reference
        // value.
        DisplayUtils.scaleHorizontally(this, R.id.pay_for_post_bottom, 480.0F);
        // On error the callback does nothing, so the list simply stays without data.
        api.getPostPaymentPackages(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                deserializePackages(response.getContent());
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

            }
        });
    }

    /**
     * Expects an object whose "response" holds a "status" string, a "data" array of packages and
     * an "sms" array shared by all packages.
     */
    private void deserializePackages(String jsonString) {
        List<PaymentPackage> packages = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(jsonString).getJSONObject("response");
            // The value is discarded; the call only makes parsing stop with a JSONException when
            // "status" is missing.
            result.getString("status");
            JSONArray packagesJsonArray = result.getJSONArray("data");
            JSONArray smsInfoJsonArray = result.getJSONArray("sms");

            PaymentPackage thePackage;
            for(int i=0; i<packagesJsonArray.length(); i++) {
                // Every package receives the whole sms array, and packages for which deserialize
                // returns null are skipped.
                thePackage = PaymentPackage.deserialize(packagesJsonArray.getJSONObject(i), smsInfoJsonArray);
                if(thePackage != null) packages.add(thePackage);
            }
        } catch (JSONException e) {
            // Packages parsed before the exception stay in the list, so a bad entry halfway
            // through keeps the earlier ones.
            Logger.e(e);
        }
        // Always reached, so the list is refreshed even when parsing failed and the list is empty.
        theList.cloneData(packages);
    }

    private void handleSelectCommand(Command command) {
        final PaymentPackage pp = command.extractPayload(PaymentPackage.class);

        analyticsUtils.trackUiAction("anunt_alege_" + pp.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order of the two items matters: index 0 is card and index 1 is SMS, which is how
        // onClick's which value is read.
        final String paymentByCardPrompt = getString(R.string.PayForPost_SelectPackage_SelectPaymentMethod_PayByCardOption, pp.getPriceCard());
        final String paymentBySMSPrompt = getString(R.string.PayForPost_SelectPackage_SelectPaymentMethod_PayBySMSOption, pp.getPriceSMS());
        builder.setTitle(getString(R.string.PayForPost_SelectPackage_SelectPaymentMethod_TitleFormat, pp.getName()))
                .setItems(new String[] {paymentByCardPrompt, paymentBySMSPrompt}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0) {
                            analyticsUtils.trackUiAction("anunt_plata_" + pp.getName() + "_card");
                            // The payment page address is built from idAd (the %s) and the package
                            // id (the %d).
                            new PayDialog(PayForPostActivity.this, String.format("https://carsite.example/mobile/index/promoveaza/%s/%d", idAd, pp.getId()), new Delegates.Action1<Boolean>() {
                                @Override
                                public void run(Boolean result) {
                                    // True shows a success dialog whose OK button also finishes
                                    // the activity; false shows a failure dialog and leaves the
                                    // user here.
                                    if (result) {
                                        new AlertDialog.Builder(PayForPostActivity.this)
                                                .setTitle(R.string.PayForPost_SelectPackage_SelectPaymentMethod_PopupTitle)
                                                .setMessage(R.string.PayForPost_SelectPackage_TransactionComplete)
                                                .setPositiveButton(R.string.Generic_OK, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                }).show();
                                    } else {
                                        new AlertDialog.Builder(PayForPostActivity.this)
                                                .setTitle(R.string.PayForPost_SelectPackage_SelectPaymentMethod_PopupTitle)
                                                .setMessage(R.string.PayForPost_SelectPackage_TransactionFailed)
                                                .setPositiveButton(R.string.Generic_OK, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }
                            }).show();
                        }else {
                            analyticsUtils.trackUiAction("anunt_plata_" + pp.getName() + "_sms");
                            TelephonyManager telMgr = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
                            String mobileNetworkCarrier = telMgr.getNetworkOperatorName();
                            String country = telMgr.getNetworkCountryIso();
                            String smsNumber = null;
                            // Pick the SMS number of the first carrier whose name appears in the network operator name
                            if (country.equalsIgnoreCase("ro")) {
                                for (String carrierName : pp.getSmsNumbers().keySet()) {
                                    // Case-insensitive substring test: an operator name "Alpha Net
                                    // RO" matches a key "alpha". The first matching key in the
                                    // keySet iteration order wins.
                                    if (mobileNetworkCarrier.toLowerCase().indexOf(carrierName.toLowerCase()) >= 0) {
                                        smsNumber = pp.getSmsNumbers().get(carrierName);
                                        break;
                                    }
                                }
                            }
                            if (smsNumber != null) {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setData(Uri.parse(String.format("sms:%s", smsNumber)));
                                // The message body is "auto" followed by the ad id, for example
                                // "auto123" for idAd "123".
                                smsIntent.putExtra("sms_body", String.format("auto%s", idAd));
                                startActivityForResult(smsIntent, SMS_PAYMENT);
                            } else {
                                new AlertDialog.Builder(PayForPostActivity.this)
                                        .setTitle(R.string.PayForPost_SelectPackage_SelectPaymentMethod_PopupTitle)
                                        .setMessage(R.string.PayForPost_SelectPackage_NotAvailableForCarrier)
                                        .setPositiveButton(R.string.Generic_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Records that the user dismissed the method dialog for this package.
                        analyticsUtils.trackUiAction("anunt_anuleaza_" + pp.getName());
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the SMS request is handled here, and super is not called for it; every other
        // request code is passed to the base class.
        if (requestCode==SMS_PAYMENT){
            if (resultCode!=RESULT_OK)
                DialogUtils.showYesDialog(PayForPostActivity.this,
                        getString(R.string.PayForPost_SelectPackage_SMSNotSent),
                        getString(R.string.Generic_OK),
                        null);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
