/*
 * Shows a summary of a fine payment before handing off to the payment web page. The personal, fine
 * and institution details, the amounts and the terms all come from extras of the launching Intent,
 * through the @AttachText methods and the @ViewById views. onStart loads the holiday list into
 * holidaysList, and validDateTime reads that list through checkHoliday when Continue is pressed.
 * Ticking the terms checkbox, directly or through the result of the terms screen, records
 * acceptance on the server with PayFineAPI.saveTerms and unticks the box if that call fails.
 * Continue, from the button or the action bar, goes on only when the box is ticked and the time
 * check passes; it then builds a payment URL and starts PayFineLibraPayActivity_, and otherwise it
 * scrolls down and shows errorMessage.
 */
package com.ixnonia.mstd.modules.payfine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.pay_fine_check_activity)
public class PayFineCheckActivity extends ActivityBaseWhite {

    /**
     * Request code for the terms screen; onActivityResult matches on it to tick the agreement box.
     */
    private static final int TOS_RESULT = 1234;

    @ViewById(R.id.pf_scroll_view)
    ScrollView pfScrollView;

    @ViewById(R.id.pf_fine_type_layout)
    LinearLayout pfFineTypeView;

    @ViewById(R.id.pf_name)
    TextView pfName;

    @ViewById(R.id.pf_cnp)
    TextView pfCNP;

    @ViewById(R.id.pf_address)
    TextView pfAddress;

    @ViewById(R.id.pf_email)
    TextView pfEmail;

    @ViewById(R.id.pf_phone)
    TextView pfPhone;

    @ViewById(R.id.pf_pv_serial)
    TextView pfPvSerial;

    @ViewById(R.id.pf_pv_number)
    TextView pfPvNumber;

    @ViewById(R.id.pf_issue_date)
    TextView pfIssueDate;

    @ViewById(R.id.pf_view_date)
    TextView pfViewDate;

    @AttachText(R.id.pf_institution)
    public String setInstitution() {
        return getIntent().getStringExtra("pf_institution_label");
    }

    @AttachText(R.id.pf_cui)
    public String setCUI() {
        return getIntent().getStringExtra("pf_cui_label");
    }

    @AttachText(R.id.pf_iban)
    public String setIBAN() {
        return getIntent().getStringExtra("pf_iban_label");
    }

    @ViewById(R.id.pf_iban_label)
    TextView pfIBANLabel;

    @ViewById(R.id.pf_cui_label)
    TextView pfCUILabel;

    @ViewById(R.id.pf_institution_label)
    TextView pfInstitutionLabel;

    /**
     * Joins the institution, CUI and IBAN extras onto three lines for one summary view, apart from
     * the single bindings above.
     */
    @AttachText(R.id.pf_institution_info)
    public String setInstitutionInfo() {
        return getIntent().getStringExtra("pf_institution_label") + "\n" +
                getIntent().getStringExtra("pf_cui_label") + "\n" +
                getIntent().getStringExtra("pf_iban_label");
    }

    @ViewById(R.id.pf_pay_value_label)
    TextView pfPayValueLabel;

    @ViewById(R.id.pf_pay_value)
    TextView pfPayValue;

    @ViewById(R.id.pf_commission_value_label)
    TextView pfCommissionValueLabel;

    @ViewById(R.id.pf_commission_value)
    TextView pfCommissionValue;

    @ViewById(R.id.pf_total_value)
    TextView pfTotalValue;

    @ViewById(R.id.pf_tos)
    TextView pfTos;

    @ViewById(R.id.pf_cb_agree_tos)
    CheckBox pfCbAgreeTos;

    @ViewById(R.id.pf_btn_continue)
    Button pfButtonContinue;

    @AttachText(R.id.pf_name)
    public String setName() {
        return getIntent().getStringExtra("pf_name");
    }

    @AttachText(R.id.pf_cnp)
    public String setCNP() {
        return getIntent().getStringExtra("pf_cnp");
    }

    @AttachText(R.id.pf_address)
    public String setAddress() {
        return getIntent().getStringExtra("pf_address");
    }

    @AttachText(R.id.pf_fine_type_name)
    public String setFineType() {
        return getIntent().getStringExtra("pf_fine_type_name");
    }

    @AttachText(R.id.pf_district)
    public String setDistrict() {
        return getIntent().getStringExtra("pf_district");
    }

    @AttachText(R.id.pf_city)
    public String setCity() {
        return getIntent().getStringExtra("pf_city");
    }

    @AttachText(R.id.pf_email)
    public String setEmail() {
        return getIntent().getStringExtra("pf_email");
    }

    @AttachText(R.id.pf_phone)
    public String setPhone() {
        return getIntent().getStringExtra("pf_phone");
    }

    @AttachText(R.id.pf_pv_serial)
    public String setPvSerial() {
        return getIntent().getStringExtra("pf_pv_serial");
    }

    @AttachText(R.id.pf_pv_number)
    public String setPvNumber() {
        return getIntent().getStringExtra("pf_pv_number");
    }

    @AttachText(R.id.pf_issue_date)
    public String setIssueDate() {
        return getIntent().getStringExtra("pf_issue_date");
    }

    @AttachText(R.id.pf_view_date)
    public String setViewDate() {
        return getIntent().getStringExtra("pf_view_date");
    }

    @AttachText(R.id.pf_pay_value)
    public String setPayValue() {
        // Formats the float extra with two decimals in the default locale and swaps a dot for a
        // comma, so 150.5 becomes "150,50 RON"; a missing extra yields "0,00 RON".
        return String.format("%.2f", getIntent().getFloatExtra("pf_pay_value", 0)).replace(".", ",") + " RON";
    }

    @AttachText(R.id.pf_commission_value_label)
    public String setCommissionValueLabel() {
        return getIntent().getStringExtra("pf_commission_value_label");
    }

    @AttachText(R.id.pf_commission_value)
    public String setCommissionValue() {
        return String.format("%.2f", getIntent().getFloatExtra("pf_commission_value", 0)).replace(".", ",") + " RON";
    }

    /**
     * Uses the same formatting as the pay and commission values; the total is read from its own
     * extra and is not summed here.
     */
    @AttachText(R.id.pf_total_value)
    public String setTotalValue() {
        return String.format("%.2f", getIntent().getFloatExtra("pf_total_value", 0)).replace(".", ",") + " RON";
    }

    @Click(R.id.pf_btn_tos)
    public void btnTosClick() {
        // The result comes back in onActivityResult under TOS_RESULT.
        PayFineTOSActivity_.intent(getContext()).startForResult(TOS_RESULT);
    }

    /**
     * Message shown by the Continue dialog; btnContinueClick resets it to the terms message, and
     * validDateTime overwrites it when the time limit applies.
     */
    private String errorMessage = "";

    /**
     * Holiday entries, rebuilt by getHolidays on each onStart and searched by checkHoliday as
     * yyyy-MM-dd text.
     */
    private List<String> holidaysList = new ArrayList<>();


    @Click(R.id.pf_btn_continue)
    public void btnContinueClick() {
        // Set first so it stays the message when the box is unticked, because the && below then
        // skips validDateTime; if the box is ticked and the time check fails, validDateTime
        // replaces it.
        errorMessage = "Pentru a continua va rugam sa acceptati termenii achizitiei!";
        if (pfCbAgreeTos.isChecked() && validDateTime()) {
            String user_email = "";
            // Without a logged-in user, the user_email parameter is sent empty.
            if ((DataStore.getInstance().user != null) && DataStore.getInstance().user.loggedIn) {
                user_email = DataStore.getInstance().user.email;
            }
            String baseURL = "https://www.finepay.example";
            if (SollenoApplication.IS_DEBUG_MODE) {
                // debug builds use the same host
            }

            // The request id and the fine serial and number are URL-encoded. user_email carries
            // the logged-in user's email, not the pf_email extra from the form.
            String libraPayURL = baseURL + "/mobile/index/fine-shop"
                    + "?apikey=" + SollenoApi.apikey
                    + "&fine-id=" + Uri.encode(getIntent().getStringExtra("pf_request_id"))
                    + "&batch=" + Uri.encode(getIntent().getStringExtra("pf_pv_serial"))
                    + "&serial=" + Uri.encode(getIntent().getStringExtra("pf_pv_number"))
                    + "&user_email=" + Uri.encode(user_email)
                    + "&os=Android&version=2";

            // The form email and the request id travel as extras next to the URL.
            Intent intent = new Intent(PayFineCheckActivity.this, PayFineLibraPayActivity_.class);
            intent.putExtra("pf_libra_pay_url", libraPayURL);
            intent.putExtra("pf_email", getIntent().getStringExtra("pf_email"));
            intent.putExtra("pf_request_id", getIntent().getStringExtra("pf_request_id"));
            startActivity(intent);
        } else {
            // Posted so the scroll runs from the UI queue after pending layout, which brings the
            // bottom of the form into view.
            pfScrollView.post(new Runnable() {
                @Override
                public void run() {
                    pfScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            // No dialog is built for an activity that is already finishing, because a dialog needs
            // a live window.
            if (isFinishing() == false) {
                new AlertDialog.Builder(getContext()).setMessage(errorMessage).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Changes the JVM-wide default time zone. Every later Calendar and SimpleDateFormat here,
        // including the 23:15 limit in validDateTime, then works in Bucharest time whatever the
        // device setting.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
        AnalyticsUtils.activityStart(this);
        // Reloaded on every start, so checkHoliday sees the current contents of
        // SollenoApplication.nomenclatorJSON.
        getHolidays();
        // A static flag on PayFineActivity; when it is false, the fine type row is hidden.
        if (PayFineActivity.activateFineType == false) {
            pfFineTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }

    @AfterViews
    public void afterViews() {
        AnalyticsUtils.sendView("/application/PlataAmendaRezumatPlata");
        setTitle(R.string.mstd_pf_check_label);
        String tosLabelText = "Sunt de acord cu <b><u><font color=\"#006dae\">Termenii si Conditiile</font></u></b>";
        pfTos.setText(Html.fromHtml(tosLabelText));
        attachData();

        // Only ticking calls the server; unticking, including the reset in onError below, does
        // nothing here. A tick made by onActivityResult also passes through this listener.
        pfCbAgreeTos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // A non-cancelable spinner, so the user cannot act until saveTerms answers.
                    final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Se incarca...", true, false);
                    // Requires pf_request_id to hold a decimal integer; otherwise Integer.parseInt
                    // throws NumberFormatException.
                    PayFineAPI.saveTerms(getContext(), Integer.parseInt(getIntent().getStringExtra("pf_request_id")), new WebRequest.WebRequestListener() {

                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(net.zenvevik.android.net.webrequest.WebRequest.Response.Status status, net.zenvevik.android.net.webrequest.WebRequest.Response response) {
                            // Unticks the box so a failed save does not leave the agreement shown
                            // as accepted. This fires the listener with false, which makes no
                            // request.
                            pfCbAgreeTos.setChecked(false);
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void commandDispatched(Command command) {
        // The action bar's continue button, from getActinobarRightLayoutID, runs the same path as
        // the on-screen button.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            btnContinueClick();
        } else {
            super.commandDispatched(command);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TOS_RESULT:
                if (resultCode == RESULT_OK) {
                    // Ticking in code fires the checkbox listener, so acceptance given on the
                    // terms screen is also saved on the server. Any other result leaves the box as
                    // it was.
                    pfCbAgreeTos.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    // Blocks payment after 23:15 unless more than three working days have passed since the view date.
    private boolean validDateTime() {
        try {
            //get current date
            final Calendar calendar = Calendar.getInstance(); //gets today's date

            // Captured before the calendar is moved to 23:15 below.
            final long currentDate = calendar.getTimeInMillis();

            //today at 23:15, the daily limit
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 15, 0);
            final long maxDate = calendar.getTimeInMillis();

            Logger.e("validDateTime().currentDate :" + currentDate);
            Logger.e("validDateTime().maxDate :" + maxDate);

            ArrayList<Date> dates = new ArrayList<Date>();

            // get view date string from the intent
            String vdateString = getIntent().getStringExtra("pf_view_date");

            SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy");
            // Parsed as midnight of the view date in the default zone. A value not matching
            // dd.MM.yyyy throws ParseException, which lands in the catch and lets the method
            // return true.
            Date startDate = formatIn.parse(vdateString);
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            int counter = 0;
            // A view date on a weekend adds one to counter up front, on top of the weekday count
            // below.
            int dayOfSS = start.get(Calendar.DAY_OF_WEEK);
            // check if start day is on a weekend
            if (dayOfSS == Calendar.SATURDAY || dayOfSS == Calendar.SUNDAY) {
                counter++;
            }
            Calendar endDate = Calendar.getInstance();
            // Collects every day from the view date up to and including today, because start stays
            // at midnight while endDate is the current instant. For example, a Monday view date
            // and a Thursday today give four dates, Monday to Thursday; a view date in the future
            // gives none.
            while (start.after(endDate) == false) {
                dates.add(start.getTime());
                start.add(Calendar.DATE, 1);

            }
            for (Date date : dates) {
                Logger.e("DATES: " + date.toString());
                Calendar calSel = Calendar.getInstance();
                calSel.setTime(date);

                int dayOfW = calSel.get(Calendar.DAY_OF_WEEK);
                String dateString = formatIn.format(date);
                // Counts weekdays that are not holidays, since checkHoliday returns true for a
                // non-holiday.
                if (dayOfW != Calendar.SUNDAY && dayOfW != Calendar.SATURDAY) {
                    if (checkHoliday(dateString) == true) {
                        counter++;
                    }
                }
                Logger.e("DATES.counter: " + counter);
            }

            // Example with no holidays: a Wednesday view date and a Friday today count Wednesday,
            // Thursday and Friday for a counter of 3, so after 23:15 the method fails. A Monday
            // view date reaches 5, and then any time is allowed.
            if (counter <= 3) {
                //with more than 3 working days the time limitation is ignored
                if (currentDate > maxDate) {
                    errorMessage = "Serviciul de Plata Amenda este disponibil doar in intervalul 00:00 – 23:15. Va rugam sa reveniti dupa ora 00:00!";
                    return false;
                }
            }
        } catch (ParseException pe) {
            Logger.e(pe.getMessage());
            pe.printStackTrace();
        }
        return true;
    }

    /**
     * Fills holidaysList from SollenoApplication.nomenclatorJSON. Shows an error dialog if the data
     * cannot be read.
     */
    private void getHolidays() {
        try {
            //here we will parse the holidays!
            JSONObject nomenclatorObj = SollenoApplication.nomenclatorJSON;
            JSONObject _response = null;
            // A missing key, or a null nomenclatorJSON, throws here and lands in the catch before
            // the list is cleared. holidaysList then keeps whatever it held from the previous
            // load.
            _response = nomenclatorObj.getJSONObject("response");

            JSONObject _data = null;
            _data = _response.getJSONObject("data");

            //cleaning the holidays list
            holidaysList.clear();

            // Each element of the holydays array is kept as its toString text, which checkHoliday
            // compares with yyyy-MM-dd strings.
            JSONArray arrayH = _data.getJSONArray("holydays");
            if (arrayH != null) {
                for (int i = 0; i < arrayH.length(); i++) {
                    holidaysList.add(arrayH.get(i).toString());
                }
            }
            Logger.d("holidaysList: " + holidaysList);
        } catch (Exception e) {
            // The same dialog guard as in btnContinueClick. The failure is also logged, and
            // validDateTime then counts with whatever holidaysList holds.
            if (isFinishing() == false) {
                new AlertDialog.Builder(getContext()).setTitle("Eroare").setMessage("A aparut o eroare la preluarea datelor de pe server").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    // Returns false when the date is in the holidays list.
    private boolean checkHoliday(String dateString) {
        // Returns true when the date is not a holiday and also when the list is empty, so without
        // holiday data every weekday counts as working.
        boolean ret = true;
        String dateStringToServer = null;
        if (holidaysList.size() > 0) {
            SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd");
            for (String s : holidaysList) {
                try {
                    // Reformats the dd.MM.yyyy input to yyyy-MM-dd, the form the holiday entries
                    // are compared in; the first exact match returns false. A parse failure is
                    // logged, and the loop moves on to the next entry.
                    Date newDate = formatIn.parse(dateString);
                    dateStringToServer = formatOut.format(newDate);
                    if (s.equals(dateStringToServer)) {
                        return false;
                    }

                } catch (ParseException pe) {
                    Logger.e(pe.getMessage());
                    pe.printStackTrace();
                }
            }
        }
        return ret;
    }

}
