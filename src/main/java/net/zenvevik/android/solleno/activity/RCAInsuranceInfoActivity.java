/*
 * Collects the RCA policy start date and the owner's activity domain, checks both, and stores them
 * in the shared DataStore order parameters before opening the offers screen. Once the views are
 * bound, doAfter loads the car when carID is set, then wrapToView fetches the activity domain
 * choices in the background and limits the date picker to 3 through 30 days from today. The
 * continue button runs validateInput, which marks the label of each empty field as an error. Only
 * when that passes does saveData write into DataStore.rcaOrderParams and RCAOffersActivity start
 * with the car id.
 */
package net.zenvevik.android.solleno.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONArray;
import org.json.JSONException;

@EActivity(R.layout.rca_insurance_info)
public class RCAInsuranceInfoActivity extends ActivityBaseWhite {
    private int counter = 0;
    /**
     * Domain choices filled by the web request callback and read by refreshActivityDomains;
     * asyncGetActivityDomain replaces it with a new list on every fetch.
     */
    List<String> activityDomains;
    /**
     * Labels that the last validateInput marked as errors, kept so that resetErrors can restore
     * exactly those on the next run.
     */
    private List<TextView> errorLabels = new ArrayList<TextView>();
    private Utils.Errors errorUtils;
    /**
     * Car id taken from the launching intent; it stays 0 when none was passed, and doAfter then
     * skips the car lookup.
     */
    @Extra
    public long carID;
    protected Masina masina;
    /**
     * Looked up by id in wrapToView rather than injected, so it is null until doAfter has run.
     */
    protected OptionInput<String> spActivityDomain;

    @ViewById(R.id.di_insurance_start_date)
    protected DateInput diInsuranceStartDate;

    @Click(R.id.btRovinietaLoginNext)
    public void gotoRCAShipping(){
        analyticsUtils.trackUiAction("rovinieta_continue_confirm");

        if (validateInput()) {
            saveData();
            RCAOffersActivity_
                    .intent(this)
                    .masinaID(carID)
                    .start();
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
        }
    }

    @AfterViews
    public void doAfter(){
        setTitle("RCA: Info asigurare");

        // 0 is the field default, so no car is loaded or attached when no id came with the intent.
        if (carID != 0){
            DBMasina dbMasina = new DBMasina();
            masina = dbMasina.get(carID);
            setTitle("RCA: Info asigurare");

            attachData();
        }

        wrapToView();
    }

    private void wrapToView() {
        spActivityDomain = (OptionInput<String>)findViewById(R.id.RCA_Owner_ActivityDomain);

        asyncGetActivityDomain();

        // If today is day D, the selectable range is D+3 through D+30. The limits are set here
        // once and reset on each click.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 3);                                  // Asigurarea valabila incepand din 3 zile de la inregistrare
        diInsuranceStartDate.setMinDate(cal);
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 30);                                 // maxim 30 de zile
        diInsuranceStartDate.setMaxDate(cal);

        spActivityDomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.tvRCA_Info_ActivityDomain);
            }
        });

        diInsuranceStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.tvRCA_Info_insurance_start_date);

                // The limits are recomputed from the current date on every click, so a screen left
                // open past midnight still offers today's window.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 3);
                diInsuranceStartDate.setMinDate(cal);
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 30); //maxim 30 de zile
                diInsuranceStartDate.setMaxDate(cal);

            }
        });
    }

    private void restoreFromError(int restId) {
        getErrorUtils().restoreFromError((TextView) findViewById(restId));
    }

    private void refreshActivityDomains() {
        // setContent takes an array. An empty list gives the picker an empty array, which leaves
        // nothing to choose, so validateInput then flags the field.
        String[]arr = new String[activityDomains.size()];
        arr = activityDomains.toArray(arr);
        spActivityDomain.setContent(arr);
    }


    private void asyncGetActivityDomain() {
        showProgress();
        // A fresh list for each fetch, so domains from an earlier call are not repeated.
        activityDomains = new ArrayList<String>();
        final SollenoApi sollenoApi = new SollenoApi(this);

        sollenoApi.getTipUtilizare(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    // When the data part is null, no domains are added, but the picker is still
                    // refreshed below with the empty list.
                    String rasp = JSONUtils.getDataFromJson(response.getContent());
                    JSONArray jsonActivityList;


                    if (rasp != null) {
                        jsonActivityList = new JSONArray(rasp);

                        for (int i = 0; i < jsonActivityList.length(); i++) {
                            activityDomains.add(jsonActivityList.getString(i));
                        }
                    }

                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            refreshActivityDomains();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();

                    // If parsing fails partway through, the domains added before the bad element
                    // stay in the list and are shown.
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            refreshActivityDomains();
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // On a failed request the picker is not refreshed and keeps its earlier content;
                // only a long toast is shown.
                Logger.e("Error timeout");

                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCAInsuranceInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void resetErrors() {
        for (TextView error : errorLabels) {
            getErrorUtils().restoreFromError(error);
        }

        errorLabels.clear();
    }

    protected boolean validateInput() {
        boolean ok = true;

        // Clears the error state left by the previous attempt before the fields are checked again.
        resetErrors();


        // Both checks always run, so all empty fields are flagged together. For example, with
        // neither value set, two labels are marked and false is returned.
        if (diInsuranceStartDate.getValue() == null){
            errorLabels.add((TextView) findViewById(R.id.tvRCA_Info_insurance_start_date));
        }


        if (spActivityDomain.getValue() == null){
            errorLabels.add((TextView)findViewById(R.id.tvRCA_Info_ActivityDomain));
        }

        if (errorLabels.size()>0)
        {
            for(TextView label : errorLabels) {
                getErrorUtils().setInError(label);
            }

            ok=false;
        }
        return  ok;
    }


    private Utils.Errors getErrorUtils() {
        // Created on first use and reused for every later error change.
        if (errorUtils == null)
        {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Relies on validateInput having passed: a null date would make getValue().getTime() throw.
     */
    private void saveData() {
        DataStore dataStore = DataStore.getInstance();
        RCAOrderParams rcaOrderParams = dataStore.rcaOrderParams;

        // Creates the shared order parameters if no earlier screen has done so; later fields from
        // other screens are kept on the same instance.
        if (rcaOrderParams == null) {
            dataStore.rcaOrderParams = new RCAOrderParams();
            rcaOrderParams = dataStore.rcaOrderParams;
        }

        // The date is stored as text in the pattern from the DateFormat2 string resource.
        Format formatter = new SimpleDateFormat(getResources().getString(R.string.DateFormat2));

        rcaOrderParams.activityDomain = spActivityDomain.getValue();
        rcaOrderParams.insuranceStartDate = formatter.format(diInsuranceStartDate.getValue().getTime());

    }


}
