/*
 * Shows the confirmation screen after a fine payment and fills in order details that arrive later
 * from the server. The request id comes from the launching intent and is drawn into an HTML
 * message with tappable contact links. An asynchronous PayFineAPI.getFineData call then fills
 * orderID and fineTimestamp, and the message is rebuilt on the UI thread. On failure, an error
 * dialog offers a retry that sends the same request again. The action bar home button goes
 * straight to SolleNoActivity, while the on-screen back button and the hardware back key first
 * pass through a rating prompt that is skipped once Preferences.rateUsShow() returns true.
 */
package com.ixnonia.mstd.modules.payfine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

@EActivity(R.layout.pay_fine_success_activity)
public class PayFineSuccessActivity extends ActivityBaseWhite {

    @ViewById(R.id.pf_scroll_view)
    ScrollView pfScrollView;

    @ViewById(R.id.pf_text)
    TextView pfText;

    @ViewById(R.id.pf_email)
    TextView pfEmail;

    /**
     * Replaced in afterViews by the pf_request_id extra, and updatePfText calls length() on it, so
     * the launching intent must carry that extra.
     */
    String fineID = "";

    /**
     * Both start empty so updatePfText can render before the fetch returns, and both are
     * overwritten by the network callback before the text is rebuilt.
     */
    String orderID = "";
    String fineTimestamp = "";

    @AttachText(R.id.pf_email)
    public String setEmail() {return getIntent().getStringExtra("pf_email");}

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics sees this screen's start and stop as a
        // matched pair.
        AnalyticsUtils.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    /**
     * Only the action bar home command is handled here, and it leaves without the rating prompt
     * that the back paths show; every other command goes to the base class.
     */
    @Override
    public void commandDispatched(final Command command) {
        if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            Intent toDashboardIntent = new Intent(getApplicationContext(), SolleNoActivity.class);
            // CLEAR_TOP removes the activities stacked above an existing SolleNoActivity, this one
            // included, so the user lands back on the dashboard instead of on a new copy pushed on
            // top.
            toDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toDashboardIntent);
            finish();
        } else {
            super.commandDispatched(command);
        }
    }

    /**
     * The order matters: fineID must be read before updatePfText, which shows it as the fallback
     * identifier, and before getFineTimestamp, which sends it to the server.
     */
    @AfterViews
    public void afterViews() {
        AnalyticsUtils.sendView("/application/PlataAmendaConfirmarePlata");

        setTitle(R.string.mstd_pf_pay_check_label);

        // from previous activity
        fineID = getIntent().getStringExtra("pf_request_id");

        // set the text in pfText
        updatePfText();

        // attach data
        attachData();

        // get timestamp
        getFineTimestamp();
    }

    /**
     * Rebuilds the whole message from the current fields each time, so it is safe to call again
     * after the fetch. For example, with fineID "123" and the other two fields empty, one blank
     * line is added, then "Identificator comanda: 123". Once orderID "A9" arrives, it replaces
     * 123, because orderID wins whenever it is non-empty.
     */
    void updatePfText() {
        String confirmStr = "Va multumim ca ati ales <b>Rutaplus.example</b>!<br /><br />"
                + "Daca aveti intrebari sau daca doriti informatii suplimentare, va rugam sa ne contactati la <b><a href=\"tel:+40700000000\">+4 0700 000 000</a></b> sau la <b><a href=\"mailto:office@rutaplus.example\">office@rutaplus.example</a></b> de Luni pana Vineri intre <b>09:30</b> si <b>18:00</b><br />";

        // The extra break separates the contact paragraph from the identifier block, and it is
        // added only when at least one of those lines will follow.
        if ((orderID.length() > 0 || fineID.length() > 0) || fineTimestamp.length() > 0) confirmStr += "<br />";

        if ((orderID.length() > 0 || fineID.length() > 0)) confirmStr += "Identificator comanda: " + (orderID.length() > 0 ? orderID : fineID) + "<br />";

        if (fineTimestamp.length() > 0) confirmStr += "Timestamp comanda: " + fineTimestamp + "<br />";

        confirmStr += "<br /><b>Rutaplus.example</b> - singura aplicatie de mobil din Romania prin care iti platesti Amenda auto!";

        // Html.fromHtml turns the bold and anchor tags into spans. Without the LinkMovementMethod
        // on the next line, the tel: and mailto: links would be drawn but would not respond to
        // taps.
        pfText.setText(Html.fromHtml(confirmStr));
        pfText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends fineID and reads response.status. Only on a case-insensitive "ok" does it copy
     * data.order_id and data.payment_response into the fields. Either way the text is rebuilt
     * afterwards. runOnUiThread keeps the dialog and view updates on the UI thread whichever
     * thread delivers the callback.
     */
    void getFineTimestamp() {
        PayFineAPI.getFineData(this, fineID, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // Stays empty unless the JSON contains response.status, so an empty body, a parse
                // error or a missing key all count as failure at the status check below.
                String status = "";
                String responseMessage = "";
                try {
                    if (!response.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status")) {
                                status = obj.getString("status");
                                // Any status other than "ok" skips the data block and takes the
                                // server's message, if one is present, for the error dialog.
                                if (obj.getString("status").equalsIgnoreCase("ok")) { // order ok
                                    if (obj.has("data")) {
                                        obj = obj.getJSONObject("data");
                                        // A missing key keeps the field's previous value rather
                                        // than clearing it.
                                        if (obj.has("order_id")) orderID = obj.getString("order_id");
                                        if (obj.has("payment_response")) fineTimestamp = obj.getString("payment_response");
                                    }
                                }
                                else { // order nok
                                    if (obj.has("message")) {
                                        responseMessage = obj.getString("message");
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // The exception is swallowed, so values read before the failure stay set. If
                    // status was already "ok" when a later getString threw, no error dialog
                    // appears.
                    ex.printStackTrace();
                }

                // Failure shows a dialog, but the text update below still runs, redrawing with
                // whatever the fields hold.
                if (!status.equalsIgnoreCase("ok")) {
                    if (responseMessage.equalsIgnoreCase("")) responseMessage = "Preluare informatii comanda esuata.";
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String errorMessage = responseMessage;
                    // post alert on UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Eroare")
                                    .setMessage(errorMessage)
                                    .setPositiveButton("Reincearca", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry issues a brand-new request with no limit on
                                            // attempts, and each further failure opens another
                                            // dialog. "Anuleaza" has a null listener, so it only
                                            // dismisses.
                                            getFineTimestamp();
                                        }
                                    })
                                    .setNegativeButton("Anuleaza", null).show();
                        }
                    });
                }

                // update view on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after both the success and the failure branches of a delivered
                        // response.
                        updatePfText();
                    }
                });
            }

            // Transport-level failure: shows a fixed message and leaves the fields and text
            // untouched.
            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // post alert on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Eroare")
                                .setMessage("Preluare informatii comanda esuata.")
                                .setPositiveButton("Reincearca", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        getFineTimestamp();
                                    }
                                })
                                .setNegativeButton("Anuleaza", null).show();
                    }
                });
            }
        });
    }

    /**
     * Both exits route through the rating prompt. onBackPressed does not call super, so this
     * activity only closes through goBack.
     */
    @Click(R.id.pf_back_to_roadassistance)
    public void btnBack() {
        showRatingAlert();
    }

    /**
     * Handles pressing the back hardware button.
     */
    @Override
    public void onBackPressed() {
        showRatingAlert();
    }

    /**
     * Returns the user to SolleNoActivity.
     */
    void goBack() {
        // Same navigation as the home button: CLEAR_TOP returns to the existing dashboard, and
        // finish closes this screen.
        Intent toDashboardIntent = new Intent(getApplicationContext(), SolleNoActivity.class);
        toDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toDashboardIntent);
        finish();
    }

    /**
     * With the prompt still pending, it offers three choices. "Votez acum" marks it shown and
     * opens the store but stays on this screen. "Mai tarziu" leaves without marking, so the prompt
     * returns next time. "Nu, multumesc" marks it shown and leaves. Dismissing with the back key
     * sets nothing and stays here.
     */
    void showRatingAlert() {
        final Preferences appPreferences = new Preferences(this);

        // if we already rated or have shown
        if (appPreferences.rateUsShow()) {
            goBack();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Multumit de aplicatia Rutaplus.example?")
                    .setMessage("Daca iti place aplicatia o poti vota in mai putin de 30 de secunde.\nIti multumim. :)")
                    .setPositiveButton("Votez acum", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // startActivity throws ActivityNotFoundException when nothing
                                // handles the market: scheme. The catch then opens the same
                                // listing over http in a browser. The preference is already saved
                                // and the dialog dismissed by then.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaterio.solleno"));
                                Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
                                if (intent != null) {
                                    appPreferences.setRateUsShown(true);
                                    dialog.dismiss();
                                    startActivity(intent);
                                }
                            }
                            catch (ActivityNotFoundException anfe) {
                                // no store app installed, open the store page in a browser
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quaterio.solleno"));
                                Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
                                if (intent != null) {
                                    appPreferences.setRateUsShown(true);
                                    dialog.dismiss();
                                    startActivity(intent);
                                }
                            }
                        }
                    })
                    .setNeutralButton("Mai tarziu", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            goBack();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nu, multumesc", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            appPreferences.setRateUsShown(true);
                            goBack();
                            dialog.cancel();
                        }
                    }).show();
        }
    }
}
