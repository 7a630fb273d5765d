/*
 * Shows a bridge toll order for a last check, lets the user edit the contact fields and accept the
 * terms, then saves the order and opens an SMS. onCreate fills the views from the shared order
 * object. It then renders extra texts that are already cached, or fetches them through getTexts,
 * which stores them on the application and renders them through loadAdditionalTexts.
 * onContinueBtnPressed requires termsChecked, copies the edited contact fields back and calls
 * sendData. A saved order with a non-empty id leads to sendSMS2, and the messaging screen's return
 * is handled in onActivityResult, which shows the closing dialog. Server texts replace the
 * built-in dialog messages when their keys are present.
 */
package com.ixnonia.mstd.modules.bridgetoll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final step of the bridge toll purchase. It shows the order held in
 * SollenoApplication.bridgeTollOrderInfo and requires the terms to be accepted. It then saves the
 * order on the server, stores the returned order id, SMS number and SMS text back on that same
 * object, and hands the SMS to the messaging app.
 */
public class BridgeTollConfirmationActivity extends ActivityBaseWhite {

    /**
     * Log tag shared by every Log.e call in this class.
     */
    static final String TAG = "BTConfirmationActivity";
    /**
     * Used as a request code, not as a result code: sendSMS2 passes it to startActivityForResult,
     * and onActivityResult compares requestCode with it.
     */
    static final int RESULT_SMS_SENT = 101;

    /**
     * Scrolled by toggleAdditionalInfoContainer when focusScroll is true.
     */
    ScrollView scrollView;
    /**
     * Read-only summary line of vehicle category and number.
     */
    TextView listValue1;
    /**
     * listValue3 to listValue5 are editable, and onContinueBtnPressed reads their current text
     * back into the order, so edits made here replace the values shown at start.
     */
    EditText listValue3;
    EditText listValue4;
    EditText listValue5;
    TextView price;
    TextView termsBtn;
    ImageView termsCheckbox;
    TextView hideDetailsBtn;

    /**
     * Starts false, so each new instance opens with the terms unticked; onTermsCheckboxPressed
     * flips it and onContinueBtnPressed refuses to go on while it is false.
     */
    boolean termsChecked = false;

    /**
     * Starts hidden; onAdditionalInfoContainerPressed shows or hides it.
     */
    LinearLayout additionalInfoContainer;
    TextView additionalInfoLabel;
    /**
     * Stays hidden unless loadAdditionalTexts finds a non-empty confirmation_info text.
     */
    LinearLayout additionalInfoLabelContainer;
    /**
     * Renders the confirmation_info HTML taken from the server texts.
     */
    WebView additionalInfoWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_toll_confirmation_activity);

        // Sent on every creation of the screen, including re-creation.
        AnalyticsUtils.sendEvent("ui_action", "/application/PlataTaxaPodConfirmare", null, null);

        setTitle("Plata taxa de pod");

        // This id comes from the com.rey.material R class, not from the app's own R.
        scrollView = (ScrollView) findViewById(com.rey.material.R.id.scrollView);
        listValue1 = (TextView) findViewById(R.id.listValue1);
        listValue3 = (EditText) findViewById(R.id.listValue3);
        listValue4 = (EditText) findViewById(R.id.listValue4);
        listValue5 = (EditText) findViewById(R.id.listValue5);

        price = (TextView) findViewById(R.id.price);
        additionalInfoWebview = (WebView) findViewById(R.id.additionalInfoWebview);
        additionalInfoLabelContainer = (LinearLayout) findViewById(R.id.additionalInfoLabelContainer);
        additionalInfoContainer = (LinearLayout) findViewById(R.id.additionalInfoContainer);
        additionalInfoLabel = (TextView) findViewById(R.id.additionalInfoLabel);
        termsBtn = (TextView) findViewById(R.id.termsBtn);
        termsCheckbox = (ImageView) findViewById(R.id.termsCheckbox);
        hideDetailsBtn = (TextView) findViewById(R.id.hideDetailsBtn);

        // Assumes earlier screens already filled bridgeTollOrderInfo and its vehicleCategory; if
        // either is null, this line throws before the screen is shown.
        listValue1.setText(SollenoApplication.bridgeTollOrderInfo.vehicleCategory.getConfirmationDisplayText()
                + " - "
                + SollenoApplication.bridgeTollOrderInfo.vehicleNumber);
        listValue3.setText(SollenoApplication.bridgeTollOrderInfo.personName);
        listValue4.setText(SollenoApplication.bridgeTollOrderInfo.personPhone);
        listValue5.setText(SollenoApplication.bridgeTollOrderInfo.personEmail);
        // Price and currency are joined with one space, so a price of 6 with currency X displays
        // as "6 X".
        price.setText(SollenoApplication.bridgeTollOrderInfo.vehicleCategory.price + " " + SollenoApplication.bridgeTollOrderInfo.vehicleCategory.currency);

        // Both parts start hidden; loadAdditionalTexts later reveals only the label row, and the
        // content opens on a tap.
        additionalInfoLabelContainer.setVisibility(View.GONE);
        additionalInfoContainer.setVisibility(View.GONE);
        // JavaScript is enabled so scripts in the server-supplied HTML run, and a default
        // WebChromeClient is attached to the view.
        additionalInfoWebview.getSettings().setJavaScriptEnabled(true);
        additionalInfoWebview.setWebChromeClient(new WebChromeClient());

        // OR-ing in the flag keeps the existing paint flags and adds an underline so the text
        // looks like a link.
        termsBtn.setPaintFlags(termsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        hideDetailsBtn.setPaintFlags(hideDetailsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Draws the checkbox to match the initial false flag, so it shows the unchecked image.
        toggleTermsCheckbox();

        // The texts are cached on the application after the first successful fetch, so later
        // visits render them without a request. If a fetch fails they stay empty, the built-in
        // dialog messages are used, and the fetch is tried again the next time this screen is
        // created.
        if (SollenoApplication.bridgeTollTexts != null && SollenoApplication.bridgeTollTexts.length() > 0) {
            loadAdditionalTexts();
        } else {
            getTexts();
        }


    }

    /**
     * Only opens the terms screen; ticking the box remains a separate step.
     */
    public void onTermsPressed(View v) {
        Intent nextActivity = new Intent(this, BridgeTollTermsActivity.class);
        startActivity(nextActivity);
    }

    /**
     * Flips the flag and redraws the image so the checkbox and the flag never differ.
     */
    public void onTermsCheckboxPressed(View v) {
        termsChecked = !termsChecked;
        toggleTermsCheckbox();
    }

    public void onContinueBtnPressed(View v) {
        // Shows a dialog and returns without touching the order or calling the server.
        if (!termsChecked) {
            GeneralUtilities.showSimpleDialog(this, null, "Pentru a continua va rugam sa acceptati termenii achizitiei!");
            return;
        }
        // the contact typed on this screen goes with the order
        SollenoApplication.bridgeTollOrderInfo.personName = listValue3.getText().toString();
        SollenoApplication.bridgeTollOrderInfo.personPhone = listValue4.getText().toString();
        SollenoApplication.bridgeTollOrderInfo.personEmail = listValue5.getText().toString();
        // Sends the updated shared order; the rest of the flow continues in the request callback.
        sendData();
    }

    /**
     * Draws mainContainer at its current size into an ARGB_8888 bitmap and writes it as a PNG at
     * quality 100 to one fixed file name in the external storage root, replacing any earlier file.
     * Bitmap.createBitmap throws when the width or height is 0, so this needs the layout to have
     * been measured first.
     */
    void saveScreen() {
        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.mainContainer);

        Bitmap b = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        mainContainer.draw(c);

        //save it
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(file_path);
        // Creates the directory only when it is absent.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "solleno_viewtoimage.png");
        FileOutputStream fOut = null;
        // A failed write is printed and not rethrown; the finally block closes the stream whenever
        // it was opened, and a close error is printed too.
        try {
            fOut = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A tap toggles the section without scrolling to it.
     */
    public void onAdditionalInfoContainerPressed(View v) {
        toggleAdditionalInfoContainer(false);
    }

    /**
     * Toggles visibility and changes the label text and colour to match the new state. With
     * focusScroll, the scroll is posted 200 ms later instead of running now, so it happens after
     * the visibility change has had time to lay out and the label's top position is current.
     */
    void toggleAdditionalInfoContainer(boolean focusScroll) {
        if (additionalInfoContainer.getVisibility() != View.VISIBLE) {
            additionalInfoContainer.setVisibility(View.VISIBLE);
            additionalInfoLabel.setText("Informatii suplimentare");
            additionalInfoLabel.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
        } else {
            additionalInfoContainer.setVisibility(View.GONE);
            additionalInfoLabel.setText("Vezi informatii suplimentare");
            additionalInfoLabel.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
        }

        if (focusScroll) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls until the top of the label row sits at the top of the scroll view.
                    scrollView.smoothScrollTo(0, additionalInfoLabelContainer.getTop());
                }
            }, 200);
        }
    }

    /**
     * Picks the image from termsChecked; callers change the flag first and then call this.
     */
    void toggleTermsCheckbox() {
        termsCheckbox.setImageResource(termsChecked ? R.drawable.bridge_toll_checkbox_checked : R.drawable.bridge_toll_checkbox_unchecked);
    }

    /**
     * Shows progress, posts the shared order and parses the reply. The expected shape is
     * {"response": {"status", "message", "data"}}. On "ok", data must be an object with order_id,
     * sms_number and sms_text, which are stored on the order before sendSMS2 opens the messaging
     * app. Any other status shows an error dialog.
     */
    void sendData() {

        showProgress(getResources().getString(R.string.loading_text));

        BridgeTollAPI.saveBridgeData(this, SollenoApplication.bridgeTollOrderInfo, new WebRequest.WebRequestListener() {

            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus;
                String wsCallMessage = "";
                try {

                    // Logs the full response body at error level on every call.
                    Log.e(TAG, "RESPONSE: " + response.getContent());
                    // An empty body counts as an error and is not parsed.
                    if (response.getContent().isEmpty()) {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    } else {


                        // Invalid JSON throws here, and the catch below turns the exception text
                        // into the error message.
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            // The top-level message is kept even on success, but only error
                            // dialogs show it.
                            if (obj.has("message")) {
                                wsCallMessage = obj.getString("message");
                            }

                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");

                                // The comparison ignores case, so "OK" and "Ok" also count as
                                // success.
                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        JSONObject jsData = obj.getJSONObject("data");
                                        // getString throws when a key is missing, so a data object
                                        // without any one of the three keys ends in the catch, and
                                        // the order may be partly updated at that point.
                                        SollenoApplication.bridgeTollOrderInfo.orderId = jsData.getString("order_id");
                                        SollenoApplication.bridgeTollOrderInfo.smsNumber = jsData.getString("sms_number");
                                        SollenoApplication.bridgeTollOrderInfo.smsText = jsData.getString("sms_text");
                                    } else {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                                else {
                                    // On a non-ok status, data is read as an array of objects, and
                                    // each object's message is appended followed by a newline.
                                    // Example: top message "M" and data
                                    // [{"message":"a"},{"message":"b"}] give "Ma\nb\n". A data
                                    // value that is not an array throws, and the exception text
                                    // then replaces the whole message.
                                    if (obj.has("data")) {
                                        JSONArray jsData = obj.getJSONArray("data");
                                        for (int i=0; i<jsData.length(); i++) {
                                            JSONObject jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                        }
                                    }
                                }
                            } else {
                                // A response object without status is treated as malformed.
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }

                        } else {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                // Progress is hidden before either outcome so that it does not stay on screen
                // under a dialog or the messaging app.
                hideProgress();

                // Every branch above assigns wsCallStatus, so it is never unassigned here.
                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    // The dialog is skipped when the activity is already finishing, since it would
                    // have no live window to attach to.
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        // The dialog is posted with runOnUiThread, so it is built on the UI thread
                        // whatever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BridgeTollConfirmationActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();
                            }
                        });
                    }
                } else {
                    // On this path orderId was just set by getString, which returns a string and
                    // not null; the check catches an empty id that the server sent.
                    if (!SollenoApplication.bridgeTollOrderInfo.orderId.equalsIgnoreCase("")) {
                        // Hands the number and text to the messaging app rather than sending
                        // directly through sendSMS.
                        sendSMS2(SollenoApplication.bridgeTollOrderInfo.smsNumber, SollenoApplication.bridgeTollOrderInfo.smsText);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BridgeTollConfirmationActivity.this).setTitle("Eroare").setMessage("ID-ul comenzii este gol.").setNeutralButton("OK", null).show();
                            }
                        });
                    }
                }

            }

            // Every transport failure shows the same timeout string whatever the status is, and
            // the toast runs only once progress is hidden.
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(BridgeTollConfirmationActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

    }

    /**
     * Sends the text directly through SmsManager with sent and delivered callbacks. The two
     * PendingIntents share request code 0 but differ in action, so they are distinct. Each call
     * registers two new receivers, and each receiver unregisters itself on its first broadcast.
     */
    void sendSMS(String phoneNumber, String message) {

        showProgress("Asteptati..");

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering at once means only one result is handled per send, and receivers
                // do not pile up when the method is called again.
                context.unregisterReceiver(this);
                // Progress is hidden on the sent result; the delivered receiver calls hideProgress
                // again.
                hideProgress();

                boolean status = false;
                // Only RESULT_OK counts as sent; every other code, including any not listed here,
                // leaves status false and shows the error message.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.e(TAG, "send *** SMS sent");
                        status = true;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.e(TAG, "send *** Generic failure");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.e(TAG, "send *** No service");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.e(TAG, "send *** Null PDU");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.e(TAG, "send *** Radio off");
                        break;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(BridgeTollConfirmationActivity.this);
                String successMessage = "Urmati indicatiile primite prin SMS!<br>Veti primi confirmarea platii tot prin SMS!";
                String errorMessage = "SMS-ul nu a fost transmis.";
                // Each message keeps its built-in text unless the cached server texts contain the
                // matching key; a read error keeps the built-in text.
                if (SollenoApplication.bridgeTollTexts != null) {
                    try {
                        if (SollenoApplication.bridgeTollTexts.has("dialog_success_message")) {
                            successMessage = SollenoApplication.bridgeTollTexts.getString("dialog_success_message");
                        }
                        if (SollenoApplication.bridgeTollTexts.has("dialog_error_message")) {
                            errorMessage = SollenoApplication.bridgeTollTexts.getString("dialog_error_message");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Html.fromHtml turns markup such as <br> into formatted text, so the server texts
                // may contain HTML.
                dialog.setMessage(Html.fromHtml(status ? successMessage : errorMessage));
                // On success, OK leaves for SolleNoActivity; on failure, OK only closes the dialog
                // so the user stays on this screen.
                if (status) {
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent nextActivity = new Intent(BridgeTollConfirmationActivity.this, SolleNoActivity.class);
                            // With CLEAR_TOP, if SolleNoActivity is already in the task, the
                            // activities above it, including this one, are removed and it comes
                            // back to the front.
                            nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(nextActivity);
                        }
                    });
                }
                else {
                    dialog.setNeutralButton("OK", null);
                }
                dialog.show();
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The delivery result is only logged; it changes nothing on screen.
                context.unregisterReceiver(this);
                hideProgress();

                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.e(TAG, "delivery *** SMS delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e(TAG, "delivery *** SMS not delivered");
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        // The sent and delivered intents fire once the platform reports each stage, and that
        // triggers the two receivers above.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    /**
     * Shows a dialog that cannot be cancelled from outside, pre-filled with the number and text,
     * so the user can edit both before sendSMS runs; only the Cancel button closes it without
     * sending.
     */
    void showSMSPopup(String phoneNumber, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.bridge_toll_sms_dialog);
        dialog.setTitle("Trimite SMS");

        final EditText phoneField = (EditText) dialog.findViewById(R.id.phone);
        phoneField.setText(phoneNumber);
        final EditText messageField = (EditText) dialog.findViewById(R.id.message);
        messageField.setText(message);
        dialog.setCancelable(false);

        Button sendBtn = (Button) dialog.findViewById(R.id.sendBtn);
        // send the SMS only if a phone number was entered
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // With an empty number a toast appears and the dialog stays open for another try.
                if (phoneField.getText().toString().length() > 0) {
                    dialog.dismiss();
                    sendSMS(phoneField.getText().toString(), messageField.getText().toString());
                }
                else {
                    Toast.makeText(BridgeTollConfirmationActivity.this, "Numarul de telefon este gol.", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the keyboard is hidden.
                dialog.dismiss();
                hideKeyboard();
            }
        });

        dialog.show();
    }

    /**
     * Opens the messaging app for the number, with the text passed in the sms_body extra; the user
     * sends it there. The return comes back in onActivityResult under RESULT_SMS_SENT.
     */
    void sendSMS2(String phoneNumber, String message) {

        // The number is appended to the sms: scheme as given, so 1234 becomes the URI sms:1234.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivityForResult(intent, RESULT_SMS_SENT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "ACTIVITY RESULT *** request_code = " + requestCode + " * result_code = " + resultCode + " * data = " + data);
        if (requestCode == RESULT_SMS_SENT) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(BridgeTollConfirmationActivity.this);
            // The built-in text applies unless the cached texts provide dialog_success_message.
            String successMessage = "Urmati indicatiile primite prin SMS!<br>Veti primi confirmarea platii tot prin SMS!";
            if (SollenoApplication.bridgeTollTexts != null) {
                try {
                    if (SollenoApplication.bridgeTollTexts.has("dialog_success_message")) {
                        successMessage = SollenoApplication.bridgeTollTexts.getString("dialog_success_message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.setMessage(Html.fromHtml(successMessage));
            dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent nextActivity = new Intent(BridgeTollConfirmationActivity.this, SolleNoActivity.class);
                    // The same CLEAR_TOP return to SolleNoActivity is used as on the sendSMS
                    // success path.
                    nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextActivity);
                }
            });
            dialog.show();
        }
    }

    /**
     * Delegates to ViewUtils, which receives this activity.
     */
    void hideKeyboard() {
        ViewUtils.hideSoftKeyboard(this);
    }

    /**
     * Returns the smaller pixel side of the default display, so the result does not depend on
     * orientation; for example, 1080x1920 and 1920x1080 both give 1080.
     */
    int getMinScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * Reveals the label row and loads the confirmation_info HTML only when the cached texts
     * contain a non-empty value; otherwise the section stays hidden. The content is loaded with a
     * null base URL as UTF-8 text/html, and read errors are printed and ignored.
     */
    void loadAdditionalTexts() {
        if (SollenoApplication.bridgeTollTexts != null) {
            if (SollenoApplication.bridgeTollTexts.has("confirmation_info")) {
                try {
                    String confirmationInfo = SollenoApplication.bridgeTollTexts.getString("confirmation_info");
                    if (confirmationInfo != null && confirmationInfo.length() > 0) {
                        additionalInfoLabelContainer.setVisibility(View.VISIBLE);
                        String webData = confirmationInfo;
                        additionalInfoWebview.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the configurable texts using the same response envelope as sendData. On "ok" with
     * data, the object is cached on the application and rendered; any other outcome shows an error
     * dialog or a timeout toast and leaves the cache as it was.
     */
    void getTexts() {

        showProgress(getResources().getString(R.string.loading_text));

        BridgeTollAPI.getTexts(this, new WebRequest.WebRequestListener() {

            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus;
                String wsCallMessage = "";
                try {

                    Log.e(TAG, "RESPONSE: " + response.getContent());
                    if (response.getContent().isEmpty()) {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    } else {


                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("message")) {
                                wsCallMessage = obj.getString("message");
                            }

                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");

                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        // This object is the cache that onCreate checks; it holds
                                        // every key read in this class, such as confirmation_info,
                                        // dialog_success_message and dialog_error_message.
                                        SollenoApplication.bridgeTollTexts = obj.getJSONObject("data");
                                    } else {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            } else {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }

                        } else {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                // Unlike sendData, a non-ok status here shows only the top-level message, which is
                // an empty string when the server sent none.
                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BridgeTollConfirmationActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();
                            }
                        });
                    }
                } else {
                    // loadAdditionalTexts changes views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAdditionalTexts();
                        }
                    });
                }

            }

            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                // The timeout toast is shown from the hideProgress callback, after the progress
                // indicator is gone.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(BridgeTollConfirmationActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

    }

}
