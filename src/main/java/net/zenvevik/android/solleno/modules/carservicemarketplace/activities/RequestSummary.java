/*
 * Final step of a new service request: displays a summary built from the values collected in
 * CSMDataStore, and sends the request once a user is logged in. onResume runs
 * checkIfUserIsLoggedIn each time the screen returns, for example after LoginOptionsActivity_, to
 * choose between the send button and the login prompt. sendRequest posts the request; for
 * categories 60, 80 and 99 it then uploads any stored pictures under the returned request id.
 * Every path that gets a response from the send, except a server error, ends in dataSentAndFinish,
 * whose dialog opens ViewOffersActivity and closes this screen.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.activity.LoginOptionsActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.mr_car_service_marketplace__request_final)
public class RequestSummary extends ActivityBaseWhite {
    /**
     * Tested before sending and reset to false in both send callbacks.
     */
    private boolean sendClicked = false;

    @AfterViews
    public void doAfter() {

        setTitle("Finalizare Cerere");
        attachData();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the visibilities are corrected each time the screen
        // returns from the login flow.
        checkIfUserIsLoggedIn();
        super.onResume();
    }

    /**
     * Check if user is logged in to give user the possibility to login
     * from this screen.
     */
    private void checkIfUserIsLoggedIn() {
        User user = DataStore.getInstance().user;
        Button btnSend = (Button) this.findViewById(R.id.sendRequest);
        Button btnAuth = (Button) this.findViewById(R.id.btn_auth);
        TextView tv_infoNotLoggedIn = (TextView) this.findViewById(R.id.tv_info_user_must_be_signed_in);
        TextView tv_atentie = (TextView) this.findViewById(R.id.tv_atentie);

        // A logged-in user sees the send button and none of the sign-in hints; otherwise the auth
        // button and both warning texts replace it.
        if (user != null && user.loggedIn) {
            btnSend.setVisibility(View.VISIBLE);
            btnAuth.setVisibility(View.GONE);
            tv_infoNotLoggedIn.setVisibility(View.GONE);
            tv_atentie.setVisibility(View.GONE);

            try {
                // user.idUser is a string; if it is not numeric, a toast appears, userID keeps its
                // previous value, and the send button stays visible.
                CSMDataStore.getInstance().userID = Integer.parseInt(user.idUser);
            } catch (Exception e) {
                Logger.e(e);
                Toast.makeText(getContext(), "A aparut o eroare cu loginul userului", Toast.LENGTH_SHORT).show();
            }

        } else {
            btnSend.setVisibility(View.GONE);
            btnAuth.setVisibility(View.VISIBLE);
            tv_infoNotLoggedIn.setVisibility(View.VISIBLE);
            tv_atentie.setVisibility(View.VISIBLE);
        }
    }

    @AttachText(R.id.request_static_tip_cerere)
    public String setStaticTipCerere() {
        // Ids 1, 2 and 3 all get the same label; any other id gives an empty label.
        if (CSMDataStore.getInstance().tip_cerere_id == 1)
            return "Tip cerere:";
        else if (CSMDataStore.getInstance().tip_cerere_id == 2)
            return "Tip cerere:";
        else if (CSMDataStore.getInstance().tip_cerere_id == 3)
            return "Tip cerere:";
        else
            return "";
    }

    @AttachText(R.id.request_textviewTipCerere)
    public String setTipCerere() {
        // Id 2 gets the "Reparatie: " prefix, id 3 gets "Tip piese auto:" with no space before the
        // value, and every other id shows tip_cerere unchanged.
        if (CSMDataStore.getInstance().tip_cerere_id == 1)
            return CSMDataStore.getInstance().tip_cerere;
        else if (CSMDataStore.getInstance().tip_cerere_id == 2)
            return "Reparatie: " + CSMDataStore.getInstance().tip_cerere;
        else if (CSMDataStore.getInstance().tip_cerere_id == 3)
            return "Tip piese auto:" + CSMDataStore.getInstance().tip_cerere;
        else
            return CSMDataStore.getInstance().tip_cerere;
    }

    @AttachText(R.id.request_textviewAutovehicul)
    public String setAutovehiculData() {
        // Brand and model joined by a single space.
        return CSMDataStore.getInstance().masina.brand_name + " " +
                CSMDataStore.getInstance().masina.model_name;

    }

    @AttachText(R.id.request_textviewAutovehiculData)
    public String setAutovehiculExtras() {
        String text = "";
        if (CSMDataStore.getInstance().masina.manufacture_year > 0) {
            text += "An fabricatie " + CSMDataStore.getInstance().masina.manufacture_year + " \n";
        }

        if (!CSMDataStore.getInstance().masina.name.isEmpty())
            text += "Revizie " + CSMDataStore.getInstance().masina.name + " \n";


        // A km value of 0 or more set for this request wins over the km stored with the car; the
        // car value is used only when it is above 0.
        if (CSMDataStore.getInstance().km >= 0) {
            text += CSMDataStore.getInstance().km + " km \n";
        } else if (CSMDataStore.getInstance().masina.usage_info.km_no > 0) {
            text += CSMDataStore.getInstance().masina.usage_info.km_no + " km \n";
        }

        // Engine capacity follows the same rule: the request value wins over the car's
        // engine_capacity.
        if (CSMDataStore.getInstance().cmc >= 0) {
            text += CSMDataStore.getInstance().cmc + " cmc \n";
        } else if (CSMDataStore.getInstance().masina.vehicle_info.engine_capacity > 0) {
            text += CSMDataStore.getInstance().masina.vehicle_info.engine_capacity + " cmc \n";
        }

        if (CSMDataStore.getInstance().kw >= 0)
            text += CSMDataStore.getInstance().kw + " kW \n";

        if (CSMDataStore.getInstance().fuel >= 0 && CSMDataStore.getInstance().fuel > -1) {
            for (int i = 0; i < VehicleFuel.values().length; i++) {
                // Prints the first VehicleFuel whose fuel id matches; an id with no match adds
                // nothing.
                if (VehicleFuel.values()[i].getFuelId() == CSMDataStore.getInstance().fuel) {
                    text += VehicleFuel.values()[i] + " \n";
                    break;
                }
            }
        }

        if (CSMDataStore.getInstance().descriere.length() > 0) {
            text += CSMDataStore.getInstance().descriere + " \n";
        }

        if (text.length() > 0) {
            // Drops the trailing " \n" and then adds one space; for example year 2010 and 1000 km
            // give "An fabricatie 2010 \n1000 km ", and no values give " ".
            text = text.substring(0, text.length() - 2);
        }
        text += " ";
        return text;

    }

    @AttachText(R.id.textviewLocationForRequest)
    public String setLocation() {
        // Shows only the county name from the stored judet.
        return CSMDataStore.getInstance().judet.name;
    }

    @Click(R.id.btn_auth)
    public void login() {
        // After login, onResume re-runs checkIfUserIsLoggedIn and reveals the send button.
        Intent intent = new Intent(this, LoginOptionsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.sendRequest)
    public void sendRequest() {
        try {
            // Disables the button before sending so repeated taps during the request start no
            // second request; the catch covers a layout without this view.
            findViewById(R.id.sendRequest).setClickable(false);
        } catch (NullPointerException npex) {
            Logger.e(npex);
        }
        showProgress();
        if (!sendClicked)
            API.sendRequest(this, CSMDataStore.getInstance().categoryID,
                    CSMDataStore.getInstance().subcategoryID,
                    CSMDataStore.getInstance().timestampITP,
                    new WebRequest.WebRequestListener() {
                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            sendClicked = false;
                            try {
                                // The new request's id is read from response.data.id_request and
                                // used as the target of the photo upload.
                                JSONObject jsonObject = new JSONObject(response.getContent()).getJSONObject("response").getJSONObject("data");
                                int id = RequestUtils.getValueOfJSON(jsonObject, "id_request");
                                int categoryID = CSMDataStore.getInstance().categoryID;
                                ArrayList<String> resultList = new ArrayList<String>();
                                ArrayList<String> pictureList = CSMDataStore.getInstance().pictureList;

                                // Only categories 60, 80 and 99 upload photos; every other
                                // category finishes as soon as the request is created.
                                if (categoryID != 60 && categoryID != 80 && categoryID != 99) {
                                    dataSentAndFinish();

                                } else {
                                    // A null or empty picture list skips the upload and finishes
                                    // directly.
                                    if (pictureList != null) {
                                        if (!pictureList.isEmpty()) {
                                            showProgress();
                                            // The upload is asynchronous; its success and failure
                                            // both end in dataSentAndFinish, because the request
                                            // itself was already created.
                                            API.uploadPhoto(id, pictureList, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    super.onSuccess(statusCode, headers, responseBody);
                                                    Logger.e(statusCode);

                                                    hideProgress();

                                                    Log.e("RequestSummary", "Upload Result *** " + statusCode + " *** " + responseBody);
                                                    dataSentAndFinish();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    super.onFailure(statusCode, headers, responseBody, error);
                                                    Logger.e(error);
                                                    hideProgress();
                                                    // The toast reports the failed upload, but the
                                                    // success dialog still follows.
                                                    Toast.makeText(getContext(), "A intervenit o eroare", Toast.LENGTH_SHORT).show();
                                                    dataSentAndFinish();
                                                }

                                            });
                                        } else {
                                            Log.e("RequestSummary", "picture list is empty");
                                            dataSentAndFinish();
                                        }

                                    } else {
                                        Log.e("RequestSummary", "picture list is empty");
                                        dataSentAndFinish();
                                    }
                                }

                            } catch (JSONException jex) {
                                Logger.e(jex);
                                // A response without the expected data still leads to the success
                                // dialog, after an error toast.
                                Toast.makeText(getContext(), "A intervenit o eroare la trimitere!", Toast.LENGTH_LONG).show();
                                dataSentAndFinish();
                            }

                            hideProgress();
                        }

                        // Server errors skip the dialog and re-enable the send button so the user
                        // can retry from this screen.
                        @Override
                        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                            sendClicked = false;
                            analyticsUtils.trackUiAction("csm_failed");

                            Logger.e(response.getContent());

                            try {
                                findViewById(R.id.sendRequest).setClickable(true);
                            } catch (NullPointerException npex) {
                                Logger.e(npex);
                            }

                            Toast.makeText(getContext(), "A intervenit o eroare la trimitere!", Toast.LENGTH_LONG).show();
                            hideProgress();
                        }
                    });
    }

    /**
     * Re-enables the send button and shows the success dialog; only its close button opens the
     * offers screen.
     */
    public void dataSentAndFinish() {
        analyticsUtils.trackUiAction("csm_sent_request");
        try {
            findViewById(R.id.sendRequest).setClickable(true);
        } catch (NullPointerException npex) {
            Logger.e(npex);
        }
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Cerere trimisa cu succes!");
            builder.setMessage("Te vom notifica de indata ce vei primi oferte de la service-uri");
            builder.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    ViewOffersActivity.needsRefresh = true;
                    // CLEAR_TOP brings the offers list to the front with needsRefresh already set,
                    // and finish removes this summary.
                    ViewOffersActivity_.intent(RequestSummary.this.getContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                    finish();
                }
            });
            builder.show();
        } catch (WindowManager.BadTokenException bte) {
            // If the dialog window can't be added, the exception is only logged, no dialog
            // appears, and this screen stays open.
            Logger.e(bte);
        }
    }
}
