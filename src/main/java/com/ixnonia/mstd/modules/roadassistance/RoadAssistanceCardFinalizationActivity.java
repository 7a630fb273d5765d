/*
 * Lets the user finish ordering a road assistance card by picking a start date, optionally
 * entering and checking a voucher code, reviewing the prices, and submitting. The selected card
 * and the order info are static fields on the application class. This screen reads them and writes
 * back the start date, voucher code, voucher value and final price for later screens. On submit, a
 * local check for a chosen date runs first; then either the voucher service runs with
 * shouldValidateStep set, so its success continues into the step-3 validation call, or validation
 * runs directly. Only a validation response whose status is "ok" opens the confirmation screen.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.DateInput;

import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.road_assistance_card_finalization_acitvity)
public class RoadAssistanceCardFinalizationActivity extends ActivityBaseWhite {


    /**
     * Shows the card type and title, set once in afterViews.
     */
    @ViewById(R.id.listLabel1)
    TextView listLabel1;
    @ViewById(R.id.listLabel2)
    TextView listLabel2; //section label
    @ViewById(R.id.listLabel7)
    TextView listLabel7; //section label
    /**
     * Its text is rebuilt by refreshListValue3 from the card type and cardStartDate.
     */
    @ViewById(R.id.listLabel3)
    TextView listLabel3; //end date
    @ViewById(R.id.listValue5)
    TextView listValue5; //details

    /**
     * The four price value labels are written only by updatePrices: original price, voucher
     * discount, regular discount and final price, in that order.
     */
    @ViewById(R.id.listLabel8a2)
    TextView listLabel8a2;
    @ViewById(R.id.listLabel8b2)
    TextView listLabel8b2;
    @ViewById(R.id.listLabel8c2)
    TextView listLabel8c2;
    @ViewById(R.id.listLabel8d2)
    TextView listLabel8d2;

    @ViewById(R.id.listLabel8b1)
    TextView listLabel8b1;

    /**
     * Bounded by configureDatePicker to two through thirty days from now; its text changes drive
     * cardStartDate.
     */
    @ViewById(R.id.datePicker)
    DateInput datePicker;
    @ViewById(R.id.listValue7)
    EditText listValue7; //voucher code

    /**
     * Hidden in afterViews and shown only once a start date exists, because it holds the expiry
     * line.
     */
    @ViewById(R.id.listItem3)
    RelativeLayout listItem3;

    /**
     * Start date in epoch milliseconds; 0 means no date picked, which validateInputs rejects and
     * refreshListValue3 treats as no expiry to show.
     */
    long         cardStartDate        = 0;
    /**
     * Last code sent to the voucher service and its outcome; replaced with a fresh instance on
     * every check so an earlier result never carries over to a new code.
     */
    Voucher      checkedVoucher       = new Voucher();
    /**
     * Cleared after every voucher response, success or failure, so a later manual check does not
     * trigger validation.
     */
    boolean      shouldValidateStep   = false; //used when continuing to next step - first check voucher then continue

    /**
     * checked becomes true once the server returns any status; valid only when that status is "ok"
     * and a data object is present; value stays 0 if the amount cannot be parsed.
     */
    private class Voucher{
        public String  code    = "";
        public boolean checked = false;
        public boolean valid   = false;
        public float   value   = 0f;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with the activity's start and stop callbacks.
        AnalyticsUtils.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    @AfterViews
    public void afterViews(){

        // Tracked path is built from card type, card title with spaces removed, and payment type
        // name; e.g. an annual card titled "Gold Plus" gives ".../CardAnualGoldPlusDetaliiCard"
        // followed by the payment type name.
        AnalyticsUtils.sendView("/application/9695/"
                                +(SollenoApplication.roadAssistanceSelectedCard.isAnnual()?"CardAnual":"CardVacanta")
                                +SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "")
                                +"DetaliiCard"
                                +SollenoApplication.roadAssistanceOrderInfo.getPaymentTypeName());
        Log.e("CARD FINALIZATION","TRACKER *** /application/9695/"
                                  +(SollenoApplication.roadAssistanceSelectedCard.isAnnual()?"CardAnual":"CardVacanta")
                                  +SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "")
                                  +"DetaliiCard"
                                  +SollenoApplication.roadAssistanceOrderInfo.getPaymentTypeName());


        setTitle("Detalii "+(SollenoApplication.roadAssistanceSelectedCard.isAnnual()?"Card Anual":"Card Vacanta"));
        listLabel1.setText((SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta")
                           + " " + SollenoApplication.roadAssistanceSelectedCard.cardTitle);

        // The expiry row stays hidden until a start date is chosen.
        listItem3.setVisibility(View.GONE);

        // Focusing the voucher field restores its label's normal color, clearing the error color
        // set by validateStep for code 403.
        listValue7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
        // refreshListValue3 runs with cardStartDate still 0, so only the validity length shows;
        // updatePrices computes the initial final price from whatever voucher value the order info
        // already holds.
        configureDatePicker();
        refreshListValue3();
        updatePrices();
    }


    @Click(R.id.btnSubmit)
    void onSubmitBtnPressed(){
        if (validateInputs()) {
            // Start date is stored as the decimal text of its milliseconds and the voucher code as
            // the raw, untrimmed field text; orderID is cleared for this new attempt.
            SollenoApplication.roadAssistanceOrderInfo.finalizationStartDate   = "" + cardStartDate;
            SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherCode = "" + listValue7.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.orderID = "";

            // An empty field skips the voucher service entirely; any other text, including only
            // spaces, goes through the check below.
            if (!listValue7.getText().toString().equalsIgnoreCase("")) {
                // Rechecks when the text differs, ignoring case, from the last checked code or the
                // last check was not a valid one. Example: "ABC" checked valid, user now types
                // "abc" → equal → straight to validateStep; but " ABC" differs from the trimmed
                // "ABC" → recheck.
                if (!listValue7.getText().toString().equalsIgnoreCase(checkedVoucher.code) || (!checkedVoucher.checked || !checkedVoucher.valid)) {
                    shouldValidateStep = true;
                    checkVoucher();
                } else {
                    validateStep();
                }
            } else {
                // Without a voucher the value is forced to "0" and prices recomputed so finalPrice
                // carries no discount before validation.
                SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherValue = "0";
                updatePrices();
                validateStep();
            }
        }
    }

    void goToNextScreen(){
        RoadAssistanceCardConfirmationActivity_.intent(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the details text each time the screen returns, e.g. after the details screen
        // opened by onListItem5Pressed.
        updateListValue5();
    }


    //SINGLE ITEMS

    void updateListValue5(){
        listValue5.setText(SollenoApplication.roadAssistanceOrderInfo.finalizationDetails);
        // Height is reset to WRAP_CONTENT so the view grows or shrinks to fit the new text; the
        // cast requires the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listValue5.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        listValue5.setLayoutParams(lp);
    }

    @Click(R.id.disclosure1)
    void onInfoBtnPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Matches the two-day minimum set on the picker in configureDatePicker.
        builder.setMessage("Valabilitatea cardului incepe cel mai devreme peste 2 zile.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Both the row and its label open the picker by simulating a click on it.
     */
    @Click(R.id.listItem2)
    void onListItem2Pressed(){
        //show datePicker
        datePicker.performClick();
    }

    @Click(R.id.listLabel2)
    void onListLabel2Pressed(){
        //show datePicker
        datePicker.performClick();
    }


    /**
     * Row 5, its label, its value and its disclosure button all lead here to open the details
     * screen.
     */
    @Click(R.id.listItem5)
    void onListItem5Pressed(){
        //go to details activity
        RoadAssistanceCardFinalizationDetailsActivity_.intent(this).start();
    }
    @Click(R.id.listLabel5)
    void onListLabel5Pressed(){
        onListItem5Pressed();
    }
    @Click(R.id.listValue5)
    void onListValue5Pressed(){
        onListItem5Pressed();
    }



    /**
     * Focus is moved first so the keyboard opens for the voucher field.
     */
    @Click(R.id.listItem7)
    void onListItem7Pressed(){
        //start writing discount code
        listValue7.requestFocus();
        showKeyboard(listValue7);
    }
    @Click(R.id.listLabel7)
    void onListLabel7Pressed(){
        onListItem7Pressed();
    }


    @Click(R.id.disclosure5)
    void onDisclosure5Pressed(){
        //show details
        onListItem5Pressed();
    }

    //SINGLE ITEMS - END
    void configureDatePicker(){
        // Minimum is now plus 2 days and maximum now plus 30 days, each computed from a fresh
        // Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 2);
        datePicker.setMinDate(calendar);
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 30);
        datePicker.setMaxDate(calendar);
        // This property listener only logs the new value.
        datePicker.addListener(new PropertyChangeListener() {
            @Override
            public void propertyChanged(PropertyChange event) {
                Log.e("DATEPICKER", "PROPERTY CHANGE = " + event.getNewValue().toString());
            }
        });
        datePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("DATEPICKER","TEXT CHANGE before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("DATEPICKER","TEXT CHANGE on");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("DATEPICKER","TEXT CHANGE after");
                // Only afterTextChanged reads the chosen date into cardStartDate and rebuilds the
                // expiry text; the other two callbacks just log.
                cardStartDate = datePicker.getValue().getTimeInMillis();
                refreshListValue3();
            }
        });
    }

    /**
     * Bound by AndroidAnnotations; resets the date label color, undoing the error color from
     * validateInputs or server code 405.
     */
    @TextChange({R.id.datePicker})
    void onDatePickerTextChanged(){
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange({R.id.listValue7})
    void onListValue7TextChanged(){
        listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    void refreshListValue3(){
        // Validity length is 365 days for annual cards and 15 otherwise.
        String newValue = "Valabil: " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual()?"365":"15") + " zile\n";
        if (cardStartDate>0) {
            listItem3.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(cardStartDate);
            // The start day counts as day one, so 364 or 14 days are added: a 15-day card starting
            // on day 1 expires on day 15.
            calendar.add(Calendar.DATE, (SollenoApplication.roadAssistanceSelectedCard.isAnnual()?364:14));

            // Month abbreviation comes from the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            newValue += "Expira la: " + sdf.format(calendar.getTime());
        }
        listLabel3.setText(newValue);
    }



    //CHECK CODE
    @Click(R.id.disclosure7)
    void onCheckCodeBtnPressed(){
        // A manual check only reports success and never continues to validation.
        shouldValidateStep = false;
        checkVoucher();
    }

    void checkVoucher(){
        // The code is trimmed before sending; blank or empty input gets an error dialog and no
        // request.
        final String code = listValue7.getText().toString().trim();

        if (code.length()==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(RoadAssistanceCardFinalizationActivity.this);
            builder.setTitle("Eroare");
            builder.setMessage("Va rugam sa introduceti un cod promotional corect.");
            builder.setNeutralButton("OK", null);
            builder.show();
            return;
        }

        // Voucher value and checkedVoucher are reset before the request, so a previous result is
        // gone even if this one fails.
        showProgress(getResources().getString(R.string.loading_text));
        SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherValue = "";
        checkedVoucher       = new Voucher();
        checkedVoucher.code  = code;
        // Sends the code with the card's original price, card ID and payment type.
        RoadAssistanceAPI.checkVoucher(code, SollenoApplication.roadAssistanceSelectedCard.cardOriginalPrice, SollenoApplication.roadAssistanceSelectedCard.cardID, SollenoApplication.roadAssistanceOrderInfo.paymentType, this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {

                String wsCallStatus      = "";
                String wsCallMessage="";

                try {
                    Log.e("GET VOUCHER", "RESPONSE: " + response.getContent());
                    // Each missing level (empty body, no "response", no "status") yields a generic
                    // invalid-structure error.
                    if (response.getContent().isEmpty()) {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    } else {
                        JSONObject jsRoot = new JSONObject(response.getContent());
                        if (!jsRoot.has("response")) {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        } else {
                            jsRoot = jsRoot.getJSONObject("response");
                            if (!jsRoot.has("status")) {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            } else {
                                wsCallStatus = jsRoot.getString("status");
                                // Marked checked as soon as a status exists, whatever its value.
                                checkedVoucher.checked = true;
                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (!jsRoot.has("data")) {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    } else {
                                        checkedVoucher.valid = true;
                                        try{
                                            // SMS payments read "reduced_amount", others
                                            // "reducere"; a parse failure is only logged, leaving
                                            // value 0 while valid stays true.
                                            if (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment()){
                                                checkedVoucher.value = Float.parseFloat(jsRoot.getJSONObject("data").getString("reduced_amount"));
                                            }else{
                                                checkedVoucher.value = Float.parseFloat(jsRoot.getJSONObject("data").getString("reducere"));
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // Stored as text, e.g. 0.1f becomes "0.1", and later read
                                        // back through getVoucherValue in updatePrices.
                                        SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherValue = checkedVoucher.value + "";
                                    }
                                } else {
                                    wsCallStatus = "error";
                                    // A non-ok status shows the server's own message.
                                    wsCallMessage = jsRoot.getString("message");
                                }
                            }
                        }

                    }
                }catch (Exception e){
                    // Any JSON or parsing exception becomes an error carrying the exception's
                    // message.
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();
                // Any failure sets the voucher value to "0"; the dialog is skipped if the activity
                // is finishing, and UI work is posted with runOnUiThread.
                if (!wsCallStatus.equalsIgnoreCase("ok")){
                    SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherValue = "0";
                    if (!isFinishing()){
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {@Override public void run() {new AlertDialog.Builder(RoadAssistanceCardFinalizationActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();}});
                    }
                }else{
                    //continue to next step or show OK message
                    if (shouldValidateStep){
                        // A submit-triggered check goes on to step validation instead of showing
                        // the success dialog.
                        runOnUiThread(new Runnable() {@Override public void run() {validateStep();}});
                    }else{
                        runOnUiThread(new Runnable() {@Override public void run() {new AlertDialog.Builder(RoadAssistanceCardFinalizationActivity.this).setMessage("Cod promotional introdus cu succes!").setNeutralButton("OK", null).show();}});
                    }
                }
                shouldValidateStep = false;
                // Prices are recomputed after every successful response so the labels reflect the
                // new voucher value, or "0" after an error.
                runOnUiThread(new Runnable() {@Override public void run() {updatePrices();}});
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response error) {
                // A transport failure only clears the pending continuation and hides the progress
                // indicator; no message is shown.
                shouldValidateStep = false;
                hideProgress();
            }
        });
    }

    /**
     * Card and delivery payments use the regular price fields, all others the SMS fields. For SMS
     * with a positive voucher value that value is the final price; otherwise the voucher is a
     * fraction of the original price. Example: original 100, current 80, voucher 0.1 → final 80 −
     * 0.1×100 = 70, voucher discount 10, regular discount 20. SMS with voucher 50 and current 80 →
     * final 50, discount 30.
     */
    void updatePrices(){
        String currency = "";
        float  oldPrice = 0;
        float  newPrice = 0;
        float  voucherValue = SollenoApplication.roadAssistanceOrderInfo.getVoucherValue();
        if (SollenoApplication.roadAssistanceOrderInfo.isCardPayment() || SollenoApplication.roadAssistanceOrderInfo.isDeliveryPayment()) {
            // Float.parseFloat throws on non-numeric price text.
            oldPrice = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.cardOriginalPrice);
            newPrice = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentPrice());
            currency = SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrency;
        }else {
            oldPrice = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.cardOriginalPriceSMS);
            newPrice = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentSMSPrice());
            currency = SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrencySMS;
        }
        currency = " " + currency;
        if(SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() && voucherValue > 0){
            SollenoApplication.roadAssistanceOrderInfo.finalPrice = voucherValue;
        }else{
            SollenoApplication.roadAssistanceOrderInfo.finalPrice = newPrice - voucherValue * oldPrice;
        }

        // Falls back to the current price when the original price is 0.
        listLabel8a2.setText("" + (oldPrice > 0 ? oldPrice : newPrice) + currency);
        listLabel8b2.setText(newPrice - SollenoApplication.roadAssistanceOrderInfo.finalPrice + currency);
        listLabel8c2.setText(oldPrice - newPrice + currency);
        // SMS prices get a " + TVA" suffix.
        listLabel8d2.setText(SollenoApplication.roadAssistanceOrderInfo.finalPrice + currency + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment()?" + TVA":""));
    }

    /**
     * Only the start date is checked locally; both labels are reset to normal color first so
     * earlier error colors are cleared.
     */
    boolean validateInputs(){
        boolean status = true;
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        if (cardStartDate==0){
            listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        //show some error
        if (!status){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage(getResources().getString(R.string.road_assistance_validation_error_message));
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        return status;
    }


    //VALIDATE WS CALL
    void validateStep(){
        // Server-side validation of order step 3; a status of "ok" leads to the confirmation
        // screen.
        showProgress(getResources().getString(R.string.loading_text));
        RoadAssistanceAPI.validateStep(3, this,new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String        wsCallMessage = "";
                String        wsCallStatus  = "";

                try{
                    Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
                    if (response.getContent().isEmpty()) {
                        wsCallStatus  = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }else {
                        JSONObject jsRoot = new JSONObject(response.getContent());
                        if (!jsRoot.has("response")) {
                            wsCallStatus  = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        } else {
                            jsRoot = jsRoot.getJSONObject("response");
                            if (!jsRoot.has("status")) {
                                wsCallStatus  = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            } else {
                                wsCallStatus = jsRoot.getString("status");
                                // Errors are collected only for a non-ok status, from the "data"
                                // array.
                                if (!wsCallStatus.equalsIgnoreCase("ok")) {

                                    if (!jsRoot.has("data")) {
                                        wsCallStatus  = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    } else {
                                        //get all round errors
                                        JSONArray jsData = jsRoot.getJSONArray("data");
                                        // Each entry adds one message line, so two errors give a
                                        // two-line dialog; code 405 marks the date label and code
                                        // 403 the voucher label.
                                        for (int i = 0; i < jsData.length(); i++) {
                                            JSONObject jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                            //which error is it?
                                            if (jsItem.getInt("code")==405) listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
                                            if (jsItem.getInt("code")==403) listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.e(e);
                    wsCallStatus  = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();
                // With status "ok" the next screen opens directly from this callback.
                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    if (!isFinishing()){
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {@Override public void run() {new AlertDialog.Builder(RoadAssistanceCardFinalizationActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();}});
                    }
                } else {
                    goToNextScreen();
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response error) {
                hideProgress();
                // Transport failures show a generic send-error dialog unless the activity is
                // finishing.
                if (!isFinishing()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("A aparut o eroare la trimiterea cererii")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }


    //UTILITIES
    void showKeyboard(EditText editText){
        // SHOW_IMPLICIT asks the input method to show the keyboard for this field as an implicit
        // request.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
