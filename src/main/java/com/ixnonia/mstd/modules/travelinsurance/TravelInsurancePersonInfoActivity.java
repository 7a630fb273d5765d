/*
 * Collects one details form per traveller for the travel insurance flow and has the server
 * validate them before moving on to the offers screen. onCreate defers populatePersonList2, which
 * reads the traveller count from the shared SollenoApplication.travelInsurance and adds one
 * TravelInsurancePersonInfoView per traveller to personList. The continue button and the action
 * bar's right button both run onContinueBtnPressed. It validates every form locally, rebuilds
 * travelInsurance.travellerList from the views and then calls validateStep. validateStep posts the
 * shared travelInsurance to TravelInsuranceAPI and opens TravelInsuranceOffersActivity only when
 * the server answers with status "ok".
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.TravelInsurancePersonObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelInsurancePersonInfoActivity extends ActivityBaseWhite {
    static final String TAG = "TravelInsurancePersonInfoActivity";

    ListView mainList;
    ArrayList<TravelInsurancePersonObject> mainListData;
    ArrayAdapter<TravelInsurancePersonObject> mainListAdapter;

    ScrollView scrollView;
    /**
     * Holds one TravelInsurancePersonInfoView per traveller; onContinueBtnPressed casts every
     * child to that type, so nothing else may be added here.
     */
    LinearLayout personList;
    RelativeLayout continueBtnContainer;

    boolean shouldLoadList = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_insurance_person_info_activity);
        AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Detaliu_Calatori", null, null);


        personList = (LinearLayout) findViewById(R.id.personList);
        continueBtnContainer = (RelativeLayout) findViewById(R.id.continueBtnContainer);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        setTitle("Calatori");

        // Stays hidden until populatePersonList2's task reaches onPostExecute and shows it again.
        continueBtnContainer.setVisibility(View.GONE);
        // Posting through a Handler runs populatePersonList2 on a later pass of the main looper,
        // after onCreate has finished its remaining setup, rather than inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                populatePersonList2();
            }
        }, 1);

        mainList = (ListView) findViewById(R.id.mainList);
        mainListData = new ArrayList<TravelInsurancePersonObject>();
        // getView only inflates or reuses the row layout and binds no TravelInsurancePersonObject
        // data to it.
        mainListAdapter = new ArrayAdapter<TravelInsurancePersonObject>(getApplicationContext(), R.layout.travel_insurance_person_info_view, mainListData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) { // create a new view
                    row = getLayoutInflater().inflate(R.layout.travel_insurance_person_info_view, null);
                }
                return row;
            }
        };
        mainList.setAdapter(mainListAdapter);
        mainList.setDivider(null);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        int travellersNumber = 0;
        for (int i = 0; i < travellersNumber; i++) {
            mainListData.add(new TravelInsurancePersonObject());
        }
        mainListAdapter.notifyDataSetChanged();
        mainList.setVisibility(View.GONE);

    }

    public void onContinueBtnPressed(View v) {
        // Works in two passes: every form validates its own inputs, and only when all of them pass
        // are the travellers copied into the shared travellerList and sent for server validation.
        // The View argument is never read, which is why commandDispatched can pass null.
        TextView focusLabel = null;

        boolean status = true;
        for (int i = personList.getChildCount() - 1; i >= 0; i--) {
            TravelInsurancePersonInfoView personView = (TravelInsurancePersonInfoView) personList.getChildAt(i);

            // iterate backwards so the topmost invalid entry ends up focused
            if (!personView.validateInputs()) {
                status = false;
                // Later iterations overwrite this value. With children 0 to 3 where 1 and 3 fail,
                // i=3 sets it first and i=1 replaces it, leaving the label of child 1.
                focusLabel = personView.focusLabel;
            }
        }

        // A single failing form stops here: travellerList is left untouched and no request is
        // sent.
        if (!status) {
            GeneralUtilities.showSimpleDialog(this, "Eroare", getResources().getString(R.string.road_assistance_validation_error_message));
            if(focusLabel != null)
                scrollView.smoothScrollTo(0, focusLabel.getTop());
        }
        else {
            int personCount = personList.getChildCount();

            // The list is cleared before it is refilled, so pressing continue again replaces the
            // travellers instead of appending them a second time.
            SollenoApplication.travelInsurance.travellerList.clear();
            if (personCount > 0) {
                TravelInsurancePersonInfoView firstPersonView = (TravelInsurancePersonInfoView) personList.getChildAt(0);

                for (int i = 0; i< personCount; i++) {
                    TravelInsurancePersonInfoView personView = (TravelInsurancePersonInfoView) personList.getChildAt(i);
                    // Traveller 0 is the address source. Any later view with sameAddress set takes
                    // its address from the first view's person, and this copy is done before
                    // getPerson() is read and added.
                    if (i>0 && personView.sameAddress)
                        personView.person.copyAddress(firstPersonView.person);

                    SollenoApplication.travelInsurance.travellerList.add(personView.getPerson());
                }
            }

            validateStep();
        }
    }

    void populatePersonList() {
        // Builds the traveller forms synchronously on the calling thread. Traveller 0 has
        // listItem61 hidden, and every later traveller starts with sameAddress set.
        showProgress(getResources().getString(R.string.loading_text));

        personList.removeAllViews();
        continueBtnContainer.setVisibility(View.INVISIBLE);
        // A count of zero or less adds no forms, leaving personList empty.
        int personCount = GeneralUtilities.getIntegerValue(SollenoApplication.travelInsurance.travellersNumber);
        for (int i = 0; i < personCount; i++) {
            TravelInsurancePersonInfoView personView = new TravelInsurancePersonInfoView(this);
            personView.personIdx.setText("Calator " + (i+1));

            if (i > 0)
                personView.sameAddress = true;
            else
                personView.listItem61.setVisibility(View.GONE);

            personList.addView(personView);
        }

        continueBtnContainer.setVisibility(View.VISIBLE);
        hideProgress();
    }

    void populatePersonList2() {
        // Produces the same forms as populatePersonList but goes through an AsyncTask.
        // doInBackground only posts the view building back to the UI thread, because personList
        // may only be changed there. onPostExecute then reveals the continue button and hides the
        // progress indicator.
        showProgress(getResources().getString(R.string.loading_text));

        personList.removeAllViews();
        continueBtnContainer.setVisibility(View.GONE);

        AsyncTask<Void, Void, Void> mMyTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                TravelInsurancePersonInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int personCount = GeneralUtilities.getIntegerValue(SollenoApplication.travelInsurance.travellersNumber);
                        for (int i = 0; i < personCount; i++) {
                            TravelInsurancePersonInfoView personView = new TravelInsurancePersonInfoView(TravelInsurancePersonInfoActivity.this);
                            personView.personIdx.setText("Calator " + (i + 1));


                    // Unlike populatePersonList, traveller 0 gets sameAddress forced to false and
                    // toggleSameAddress called, then listItem61 hidden, so it never copies an
                    // address from anyone; every later traveller starts with sameAddress set.
                    if (i > 0)
                        personView.sameAddress = true;
                    else {
                        personView.sameAddress = false;
                        personView.toggleSameAddress();
                        personView.listItem61.setVisibility(View.GONE);
                    }

                    personList.addView(personView);
                }
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                // Runs on the UI thread once doInBackground has returned.
                continueBtnContainer.setVisibility(View.VISIBLE);
                hideProgress();
            }
        };
        mMyTask.execute();
    }

    @Override
    public int getActinobarRightLayoutID() {
        // Supplies the layout for the action bar's right slot; commandDispatched treats the
        // ACTIONBAR_RIGHT_BUTTON command exactly like the continue button.
        return R.layout._actionbar_continue_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            onContinueBtnPressed(null);
        } else super.commandDispatched(command);
    }


    //---VALIDARI SERVER---------------------------------------------------------------------
    void validateStep() {
        // Sends the shared travelInsurance to TravelInsuranceAPI.validateTravelData with the
        // argument 2. The progress indicator shown here is hidden again in both the success and
        // the error callbacks.
        showProgress(getResources().getString(R.string.loading_text));
        TravelInsuranceAPI.validateTravelData(this, SollenoApplication.travelInsurance, 2, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // wsCallStatus starts empty and ends up as the server's status, or as "error" when
                // the reply is empty, lacks a key or fails to parse; only a case-insensitive "ok"
                // opens the offers screen.
                String wsCallStatus = "";
                String wsCallMessage = "";
                try {
                    Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
                    if (!response.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");
                                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        JSONObject jsItem = null;
                                        JSONArray jsData = obj.getJSONArray("data");
                                        // Each entry's message goes on its own line, so data
                                        // [{"message":"A"},{"message":"B"}] yields "A\nB\n". An
                                        // empty data array leaves the message empty while the
                                        // status stays non-ok.
                                        for (int i = 0; i < jsData.length(); i++) {
                                            jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                        }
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
                    } else {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                } catch (Exception e) {
                    // Any JSON error, such as an entry without a message key, lands here, and its
                    // localized text becomes the dialog message.
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }


                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")){
                    // A dialog needs a live activity window, so none is shown once the activity is
                    // finishing.
                    if(!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(TravelInsurancePersonInfoActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();
                            }
                        });
                    }
                } else{
                    // This activity is not finished, so pressing back on the offers screen returns
                    // to the filled-in forms.
                    Intent nextActivity = new Intent(TravelInsurancePersonInfoActivity.this, TravelInsuranceOffersActivity.class);
                    startActivity(nextActivity);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // Every transport error, whatever its status, ends in the same timeout toast,
                // passed as the callback to hideProgress.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(TravelInsurancePersonInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

}
