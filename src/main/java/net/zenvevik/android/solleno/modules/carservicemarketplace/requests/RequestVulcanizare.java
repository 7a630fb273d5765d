/*
 * Drives the screen for creating or editing a "Vulcanizare" service request. It picks the current
 * vehicle, fills the county and city pickers and binds the phone, year and model fields through
 * the attach methods. It also keeps the city list in step with the chosen county or car. On the
 * action bar's continue command it validates the form. In edit mode it then sends a renew or edit
 * call to API and closes on success. Otherwise it copies the form into the shared CSMDataStore
 * singleton and opens the request summary, where the new request continues.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.CsmJudete;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.RequestSummary_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMCity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.OptionInput;

@EActivity(R.layout.mr_car_service_marketplace__request_vulcanizare)
public class RequestVulcanizare extends ActivityBaseWhite {
    @ViewById(R.id.csm_judet_label)
    TextView csmJudetLabel;
    @ViewById(R.id.csm_district_label)
    TextView csmDistrictLabel;
    @ViewById(R.id.csm_judet)
    OptionInput csmJudet;
    @ViewById(R.id.csm_district)
    OptionInput csmDistrict;
    @ViewById(R.id.csm_tel_label)
    TextView csmTelLabel;
    @ViewById(R.id.csm_tel)
    EditText csmTel;
    @ViewById(R.id.csm_masina)
    OptionInput csmMasina;
    @ViewById(R.id.csm_select_car_tv)
    TextView csmMasinaLabel;
    @ViewById(R.id.static_detalii_suplimentare)
    TextView csmDetalii;
    /**
     * When non-null the screen edits this existing request; when null it creates a new one. Most
     * attach helpers and the validation rules branch on it.
     */
    @Extra
    Cerere editedCerere;
    /**
     * Used to reload a full Masina by ID, both for the preferred vehicle and for the car picked in
     * csmMasina.
     */
    DBMasina dbMasina = new DBMasina();
    private Masina masina;
    /**
     * Labels flagged by the last validData call; resetErrors restores and empties it before each
     * new validation.
     */
    private ArrayList<TextView> errorLabels = new ArrayList();
    private Utils.Errors errorUtils;
    /**
     * Set only in wrapToView, when editedCerere is present; it chooses the API branch instead of
     * saveData on continue.
     */
    private boolean onEditMode = false;
    /**
     * In edit mode, true sends API.renewRequest and false sends API.editRequest.
     */
    @Extra Boolean needsRenewing = false;

    /**
     * masina is loaded first because setDistrictData falls back on its owner's county and the
     * phone, year and model helpers read it. attachData is called last, once the car and edit
     * state are in place.
     */
    @AfterViews
    public void doAfter() {
        setTitle("Cerere Vulcanizare");
        Preferences preferences = new Preferences(this);
        masina = dbMasina.get(preferences.getCurrentVehicleID());
        setDistrictData();
        wrapToView();
        attachData();
    }

    /**
     * The county is chosen by priority: the edited request's location first, then the car owner's
     * county. A city is preselected only from an edited request. If no county is found, the city
     * picker stays empty and disabled.
     */
    void setDistrictData()
    {
        csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
        csmJudet.addListener(this);
        csmDistrict.addListener(this);
        csmDistrict.setEnabled(false);
        CSMDistrict consideredDistrict = null;
        if(editedCerere != null)
        {
            // Numeric IDs are turned into strings by concatenation because the data store looks
            // districts up by string key.
            consideredDistrict = CSMDataStore.getInstance().getDistrictById(""+editedCerere.location);
        }

        if(consideredDistrict == null && masina != null && masina.owner_info != null)
        {
            consideredDistrict = CSMDataStore.getInstance().getDistrictById("" + masina.owner_info.county);
        }

        if(consideredDistrict != null)
        {
            csmJudet.setValue(consideredDistrict);

            // The city list must come from the chosen county before enabling, so only that
            // county's cities can be picked.
            csmDistrict.setContent(consideredDistrict.cities.toArray(new CSMCity[consideredDistrict.cities.size()]));
            csmDistrict.setEnabled(true);

            CSMCity consideredCity = null;
            if(editedCerere != null)
            {
                consideredCity = consideredDistrict.getCityById(""+editedCerere.localityID);
            }

            // consideredCity is null for a new request or an unknown locality ID, which leaves the
            // city unselected.
            csmDistrict.setValue(consideredCity);
        }
    }

    public void wrapToView()
    {
        RequestUtils.addCarList(getContext(), csmMasina);
        csmMasina.addListener(this);

        if(editedCerere != null)
        {
            onEditMode = true;
            // Seeding extraDetails with the existing description lets the details screen open
            // prefilled. It also means validation passes without reopening that screen.
            extraDetails = editedCerere.description;
            setTitle("Editeaza cerere vulcanizare");
        }
    }

    @AttachVisibility(R.id.csm_sterge_ll)
    public int attachDeleteVisibility() {
        // Delegates to RequestUtils, which decides from editedCerere whether the delete row is
        // shown.
        return RequestUtils.addDeleteVisibility(editedCerere);
    }

    @AttachVisibility(R.id.csm_titlu)
    public int attachTitleVisibility() {
        TextView viewToSet = (TextView)findViewById(R.id.csm_titlu);
        return RequestUtils.addTitleVisibility(editedCerere, viewToSet);
    }

    @AttachVisibilities({R.id.csm_model,
                         R.id.csm_model_label})
    public int attachCarModelYearVisibilities(){
        return RequestUtils.addCarModelYearVisibility(editedCerere);
    }

    @AttachVisibilities({R.id.csm_select_car_tv,
                         R.id.csm_select_car_rl})
    public int attachSelectCarVisibilities(){
        // The car picker's visibility depends on editedCerere, matching validData, which only
        // requires a car for new requests.
        return RequestUtils.addSelectCarVisibility(editedCerere);
    }

    @AttachText(R.id.csm_tel)
    public String setPhone(){
        // The phone comes from the edited request or the selected car, as RequestUtils decides.
        return RequestUtils.addPhone(editedCerere, masina);
    }

    @AttachText(R.id.csm_an_fabricatie)
    public String setAnFabricatie(){
        return RequestUtils.addYear(editedCerere, masina);
    }

    @AttachText(R.id.csm_model)
    public String setNumeMasina(){
        return RequestUtils.addCarName(editedCerere, masina);
    }

    @Click(R.id.csm_sterge)
    public void clickSterge(){
        // Deletion goes through a confirmation dialog in RequestUtils, which receives this
        // activity as well.
        RequestUtils.deleteWithDialog(getContext(), editedCerere, this);
    }

    /**
     * A county change refreshes the city list. A car selection reloads that car from the database,
     * rebinds the attached fields, shows the year row and resets the county to the owner's county.
     * super runs last so the base class still sees every event.
     */
    @Override
    public void propertyChanged(PropertyChange evt)
    {
        if(evt.confirmIssuer(csmJudet))
        {
            onDistrictChanged();
        }
        else if(evt.confirmIssuer(csmMasina) && csmMasina.getValue() != null)
        {
            masina = dbMasina.get(((Masina)csmMasina.getValue()).ID);
            attachData();
            findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);

            // A car without owner info clears the county, so onDistrictChanged then disables the
            // city picker.
            if(masina != null && masina.owner_info != null) {
                CSMDistrict district = CSMDataStore.getInstance().getDistrictById("" + masina.owner_info.county);
                csmJudet.setValue(district);
            }
            else
                csmJudet.setValue(null);
            onDistrictChanged();
        }
        super.propertyChanged(evt);
    }

    /**
     * The city is cleared on every county event, even if the same county is picked again. Example:
     * choosing a county with three cities clears any previous city, loads those three and enables
     * the picker. Choosing nothing disables it.
     */
    void onDistrictChanged()
    {
        CSMDistrict district = (CSMDistrict) csmJudet.getValue();
        csmDistrict.setValue(null);
        if(district != null) {
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
        }
        else
            csmDistrict.setEnabled(false);
    }

    /**
     * Holds the description returned by the details screen. It starts empty, which validData
     * treats as an error for new requests.
     */
    private String extraDetails = "";
    @Click(R.id.csm_detalii_suplimentare)
    public void clickDetaliiSuplimentare() {
        restoreFromError(R.id.static_detalii_suplimentare);
        // Request code 1 is what onActivityResult checks to accept the returned text.
        DetaliiSuplimentare_.intent(this).extraDetails(extraDetails).startForResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled details screen leaves the previous extraDetails untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    /**
     * Only ACTIONBAR_RIGHT_BUTTON is handled here. Both other branches pass the command to the
     * base class unchanged.
     */
    @Override
    public void commandDispatched(final Command cmd){
        if (cmd.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            analyticsUtils.trackUiAction("csm_continue");
            if (validData()) {
                if (onEditMode) {
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Salvare date");
                    progressDialog.show();

                    // The renew call reuses the edited request's fuel, engine size, mileage and
                    // history flag. Only county, city, details and phone come from the form.
                    if (needsRenewing) {
                        // validData has already rejected an empty county or city, so these casts
                        // do not see null values.
                        API.renewRequest(getContext(), editedCerere.title, editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails, editedCerere.car_fuel, editedCerere.car_cc, editedCerere.car_km, csmTel.getText().toString(),
                                (editedCerere.history == 1), 0L, new WebRequest.WebRequestListener() {
                            @Override
                            public void onRequestSuccessful(WebRequest.Response response) {
                                progressDialog.dismiss();
                                // The static flag tells ViewOffersActivity to reload its list once
                                // this screen finishes.
                                ViewOffersActivity.needsRefresh = true;
                                RequestVulcanizare.this.finish();
                            }

                            @Override
                            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                progressDialog.dismiss();
                                // On error the dialog is dismissed but the screen stays open, so
                                // the user can retry.
                                Toast.makeText(RequestVulcanizare.this.getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        API.editRequest(getContext(), editedCerere.title, editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails, csmTel.getText().toString(), new WebRequest.WebRequestListener() {
                            @Override
                            public void onRequestSuccessful(WebRequest.Response response) {
                                progressDialog.dismiss();
                                ViewOffersActivity.needsRefresh = true;
                                RequestVulcanizare.this.finish();
                            }

                            @Override
                            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                progressDialog.dismiss();
                                Toast.makeText(RequestVulcanizare.this.getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    // The form is copied into CSMDataStore before starting RequestSummary_, which
                    // is the next step for a new request. When a user exists but is not logged in,
                    // this activity finishes but the summary is still started.
                    saveData();

                    User user = DataStore.getInstance().user;
                    if (user != null && !user.loggedIn) {
                        finish();
                    }

                    RequestSummary_.intent(this).start();
                }
            }
            else{
                // A single generic message is shown; the individual failing labels are marked by
                // validData.
                Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
            }
        }
        else if(cmd.checkName("ACTIONBAR_HOME_BUTTON")) {
            super.commandDispatched(cmd);
        }
        else{
            super.commandDispatched(cmd);
        }
    }

    /**
     * Each call rebuilds the error list from scratch. The phone must be non-empty with at least 10
     * characters, so "07123" (5) fails while "0712345678" (10) passes. A car selection is checked
     * only when no request is being edited.
     */
    private boolean validData(){
        resetErrors();

        // Check if data is valid
        boolean dataIsValid = true;

        if (csmTel.getText().toString() == null || csmTel.getText().toString().isEmpty()) {
            errorLabels.add(csmTelLabel);
        } else {
            if (csmTel.getText().toString().length() < 10) {
                errorLabels.add(csmTelLabel);
            }
        }


        if (extraDetails == null || extraDetails.isEmpty()) {
            errorLabels.add(csmDetalii);
        }

        if (csmJudet.getValue() == null) {
            errorLabels.add(csmJudetLabel);
        }

        if (csmDistrict.getValue() == null) {
            errorLabels.add(csmDistrictLabel);
        }

        // This if has no braces, so it guards only the following car check.
        if(editedCerere == null)
        if (csmMasina.getText() == null || csmMasina.getText().toString().equals("")) {
            errorLabels.add(csmMasinaLabel);
        }

        // Every collected label is marked through Utils.Errors. The result is false whenever at
        // least one field failed.
        if (errorLabels.size() > 0) {
            dataIsValid = false;
            for (TextView errorLabel1 : errorLabels) {
                getErrorUtils().setInError(errorLabel1);
            }
        }

        return dataIsValid;
    }

    /**
     * Tapping a picker clears the error state of its matching label, so the mark disappears as
     * soon as the user revisits the field.
     */
    private void restoreErrorLabels() {

        csmDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(csmDistrictLabel.getId());
            }
        });

        csmJudet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(csmJudetLabel.getId());
            }
        });

        csmMasina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(csmMasinaLabel.getId());
            }
        });
    }

    /**
     * Restoring before clearing is needed, otherwise labels flagged on the previous attempt would
     * keep their error look.
     */
    private void resetErrors() {
        for (TextView errorLabel : errorLabels) {
            getErrorUtils().restoreFromError(errorLabel);
        }
        errorLabels.clear();
    }

    /**
     * Utils.Errors is created lazily on first use and reused afterwards.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * The label is looked up by ID in this activity's layout, so the ID must belong to a TextView
     * there.
     */
    private void restoreFromError(int labelId) {
        TextView textView = (TextView) findViewById(labelId);
        getErrorUtils().restoreFromError(textView);
    }

    /**
     * Any edit in the given field clears its label's error. Both onTextChanged and
     * afterTextChanged trigger it, so the label is restored twice per change.
     */
    private void restoreErrorOnClick(EditText text, final int labelId) {
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                restoreFromError(labelId);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                restoreFromError(labelId);
            }
        });
    }

    /**
     * The form is written into the shared CSMDataStore singleton with request type 1,
     * "Vulcanizare", for the summary screen to read. Any values left there from earlier are
     * overwritten.
     */
    private void saveData(){
        CSMDataStore.getInstance().tip_cerere_id = 1;
        CSMDataStore.getInstance().tip_cerere = "Vulcanizare";
        CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
        CSMDataStore.getInstance().oras = (CSMCity) csmDistrict.getValue();
        CSMDataStore.getInstance().phone = csmTel.getText().toString();
        CSMDataStore.getInstance().descriere = extraDetails;

        // The car is stored only for new requests. Any exception from the lookup, such as a null
        // selection, is logged and reported with a toast, while the fields above stay stored.
        if(editedCerere == null) {
            try {
                CSMDataStore.getInstance().masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
            } catch (Exception e) {
                Logger.e(e);
                Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
