/*
 * Form screen for an ITP request: county (csmJudet), locality (csmDistrict), car, date, phone and
 * free-text details. doAfter loads the current vehicle from preferences and preselects the county,
 * either from the edited request or from the car owner's county. It then sets the date range and
 * edit state, wires the clicks that clear error marks, and applies the bindings. The continue
 * button validates the form. In edit mode it calls API.renewRequest or API.editRequest, chosen by
 * needsRenewing; for a new request it copies the fields into the CSMDataStore singleton and opens
 * RequestSummary. The details text round-trips through DetaliiSuplimentare under request code 1.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.Calendar;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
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
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.OptionInput;

@EActivity(R.layout.mr_car_service_marketplace__request_itp)
public class RequestITP extends ActivityBaseWhite{
    @ViewById(R.id.csm_itp_date)
    DateInput csmDate;
    @ViewById(R.id.csm_itp_date_label)
    TextView csmDateLabel;
    @ViewById(R.id.csm_judet_label)
    TextView csmJudetLabel;
    @ViewById(R.id.csm_judet)
    OptionInput csmJudet;
    @ViewById(R.id.csm_district_label)
    TextView csmDistrictLabel;
    @ViewById(R.id.csm_district)
    OptionInput csmDistrict;
    @ViewById(R.id.csm_select_car_tv)
    TextView csmMasinaLabel;
    @ViewById(R.id.csm_masina)
    OptionInput csmMasina;
    @ViewById(R.id.csm_tel)
    EditText csmTel;
    @ViewById(R.id.csm_tel_label)
    TextView csmTelLabel;


    /**
     * Used to reload a full car record by ID in doAfter, propertyChanged and saveData.
     */
    DBMasina dbMasina = new DBMasina();

    /**
     * Current car, read by the attached text methods and by the county preselection; the code
     * checks it for null before reading owner_info.
     */
    private Masina masina;

    /**
     * Non-null means an existing request is being edited; wrapToView turns on onEditMode from it.
     */
    @Extra
    Cerere editedCerere;
    /**
     * In edit mode, true sends the form through renewRequest instead of editRequest.
     */
    @Extra
    Boolean needsRenewing = false;

    /**
     * Labels marked in error by the last validData call; resetErrors unmarks and empties the list
     * before each new check.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<TextView>();
    private Utils.Errors errorUtils;
    private boolean onEditMode = false;
    /**
     * Starts as the edited request's description, is replaced by the DetaliiSuplimentare result,
     * and is sent to the API or stored in CSMDataStore.
     */
    private String extraDetails = "";

//=====ON_____________________________________________________________________________________________________

    @AfterViews
    public void doAfter() {
        setTitle("Cerere ITP");
        Preferences prefs = new Preferences(this);
        // masina must be loaded before setDistrictData, which falls back to the owner's county.
        // wrapToView sets extraDetails and edit mode before attachData reads them.
        masina = dbMasina.get(prefs.getCurrentVehicleID());
        setDistrictData();
        wrapToView();
        restoreErrorLabels();
        attachData();
    }

    void setDistrictData(){
        csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
        csmJudet.addListener(this);
        csmDistrict.addListener(this);
        // Localities are a county's cities, so the picker stays disabled until a county is known.
        csmDistrict.setEnabled(false);

        CSMDistrict district = null;

        if (editedCerere != null) {
            // The numeric ID becomes a String by concatenation, for example location 12 gives
            // "12".
            district = CSMDataStore.getInstance().getDistrictById(editedCerere.location + "");
        }
        // Falls back to the car owner's county when there is no edited request or its ID matches
        // no district.
        if(district == null) {
            if (masina != null && masina.owner_info != null) {
                district = CSMDataStore.getInstance().getDistrictById(masina.owner_info.county + "");
            }
        }
        if(district != null){
            csmJudet.setValue(district);
            //refresh cities
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);

            CSMCity city = null;

            if (editedCerere != null) {
                city = district.getCityById(editedCerere.localityID + "");
            }
            // For a new request city stays null, so the locality picker is enabled but left empty.
            csmDistrict.setValue(city);
        }
    }

    public void wrapToView() {
        RequestUtils.addCarList(getContext(), csmMasina);
        csmMasina.addListener(this);
        Calendar cal = Calendar.getInstance();
        // The allowed date range runs from three years before today to three years after. A fresh
        // Calendar is taken for the maximum because reusing the shifted one would give -3 + 3 =
        // today.
        cal.add(Calendar.YEAR, -3);
        csmDate.setMinDate(cal);
        cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 3);
        csmDate.setMaxDate(cal);
        csmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(csmDateLabel.getId());
            }
        });

        if (editedCerere != null) {
            onEditMode = true;
            extraDetails = editedCerere.description;
            // itpValidFor is in milliseconds since the epoch; a value of 0 or less leaves the date
            // empty.
            if(editedCerere.itpValidFor > 0){
                cal = Calendar.getInstance();
                cal.setTimeInMillis(editedCerere.itpValidFor);
                csmDate.setValue(cal);
            }
            setTitle("Editeaza cerere ITP");
        }
    }

//====ATTACHED_VISIBILITIES____________________________________________________________________________________________________

    @AttachVisibility(R.id.csm_sterge_ll)
    public int attachDeleteVisibility() {
        // Each @Attach method returns a visibility or text that the binding applies to the listed
        // view IDs when attachData runs. All of them delegate to RequestUtils and pass
        // editedCerere, which is null for a new request.
        return RequestUtils.addDeleteVisibility(editedCerere);
    }

    @AttachVisibility(R.id.csm_titlu)
    public int attachTitleVisibility() {
        return RequestUtils.addTitleVisibility(editedCerere, (TextView) findViewById(R.id.csm_titlu));
    }

    @AttachVisibilities({R.id.csm_masina_tv, R.id.csm_select_car_tv})
    public int attachCarModelYearVisibilities() {
        return RequestUtils.addCarModelYearVisibility(editedCerere);
    }

    @AttachVisibilities({R.id.csm_masina, R.id.csm_masina_click})
    public int attachSelectCarVisibilities() {
        return RequestUtils.addSelectCarVisibility(editedCerere);
    }

    @AttachText(R.id.csm_an_fabricatie)
    public String setAnFabricatie() {
        return RequestUtils.addYear(editedCerere, masina);
    }

    @AttachText(R.id.csm_masina_tv)
    public String setNumeMasina() {
        return RequestUtils.addCarName(editedCerere, masina);
    }

    @AttachText(R.id.csm_tel)
    public String setPhone() {
        return RequestUtils.addPhone(editedCerere, masina);
    }


//====ON_CLICKS____________________________________________________________________________________________________

    @Click(R.id.csm_sterge)
    public void clickSterge(){
        RequestUtils.deleteWithDialog(getContext(), editedCerere, this);
    }

    @Override
    public void propertyChanged(PropertyChange event) {
        // A county change drops the chosen locality and reloads the locality list.
        if(event.confirmIssuer(csmJudet)){
            onDistrictChanged();
        }
        else if(event.confirmIssuer(csmMasina) && csmMasina.getValue()!=null){
            // Picking a car reloads its record by ID, reapplies the bindings and shows the year
            // row. It then sets the county from the owner's info, or clears it; onDistrictChanged
            // is called explicitly to reset the locality to match.
            masina = dbMasina.get(((Masina)csmMasina.getValue()).ID);
            attachData();
            findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);

            if (masina != null && masina.owner_info != null) {
                csmJudet.setValue(CSMDataStore.getInstance().getDistrictById(masina.owner_info.county + ""));
            } else{
                csmJudet.setValue(null);
            }
            onDistrictChanged();
        }


        // Every event also reaches the base class, including the ones handled above.
        super.propertyChanged(event);
    }

    void onDistrictChanged(){
        CSMDistrict district = (CSMDistrict) csmJudet.getValue();
        // The locality is cleared even when the same county is chosen again.
        csmDistrict.setValue(null);
        if(district != null) {
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
        }else{
            csmDistrict.setEnabled(false);
        }
    }

    @Click(R.id.csm_detalii_suplimentare)
    public void clickDetaliiSuplimentare(){
        // Request code 1 is matched in onActivityResult; the editor opens already holding the
        // current text.
        DetaliiSuplimentare_.intent(this).extraDetails(extraDetails).startForResult(1);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            // Any other result, such as the editor closing through another command, leaves
            // extraDetails unchanged.
            if(	resultCode == Activity.RESULT_OK) {
                extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

//====ACTION_BAR____________________________________________________________________________________________________

    @Override public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    @Override public void commandDispatched(Command command) {
        if(command.checkName("ACTIONBAR_RIGHT_BUTTON")){
            analyticsUtils.trackUiAction("csm_continue");
            // validData has rejected a null county or locality, which the casts and
            // getNumericTypeId calls below rely on.
            if (validData()){
                if(onEditMode){

                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Salvare date");
                    progressDialog.show();


                    if(needsRenewing){
                        // Renewal resends fuel, engine size, km and the history flag unchanged
                        // from editedCerere; history is sent as true only when it equals 1.
                        API.renewRequest(getContext(), editedCerere.title, editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity)csmDistrict.getValue()).getNumericTypeId(), extraDetails,
                                editedCerere.car_fuel, editedCerere.car_cc, editedCerere.car_km,
                                csmTel.getText().toString(), editedCerere.history == 1, csmDate.getValue().getTimeInMillis(),
                                new WebRequest.WebRequestListener() {
                                    @Override
                                    public void onRequestSuccessful(WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        // Static flag set before finishing, so the offers list is
                                        // told to reload the changed request.
                                        ViewOffersActivity.needsRefresh = true;
                                        finish();
                                    }

                                    @Override
                                    public void onError(WebRequest.Response.Status errorType, WebRequest.Response error) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                    else {
                        API.editRequest(getContext(), editedCerere.title, editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(), extraDetails,
                                csmTel.getText().toString(), csmDate.getValue().getTimeInMillis(), new WebRequest.WebRequestListener() {
                            @Override
                            public void onRequestSuccessful(WebRequest.Response response) {
                                progressDialog.dismiss();
                                ViewOffersActivity.needsRefresh = true;
                                finish();
                            }

                            @Override
                            public void onError(WebRequest.Response.Status errorType, WebRequest.Response error) {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    saveData();
                    User user = DataStore.getInstance().user;
                    // finish() does not return early, so RequestSummary is started either way; a
                    // known user who is not logged in also has this screen closed.
                    if(user != null && !user.loggedIn){
                        finish();
                    }
                    RequestSummary_.intent(this).start();
                }
            }else{
                Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
            }
        }
        else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            super.commandDispatched(command);
        }
        else super.commandDispatched(command);
    }


//====VALIDATION___________________________________________________________________________________
    private boolean validData() {


        boolean verdict = true;
        // Clearing the previous marks first means fields that are now correct lose their error
        // state.
        resetErrors();


        if(csmJudet.getValue() == null){
            errorLabels.add(csmJudetLabel);
        }
        if(csmDistrict.getValue() == null){
            errorLabels.add(csmDistrictLabel);
        }
        if(csmDate.getText() == null || csmDate.getText().toString().isEmpty()){
            errorLabels.add(csmDateLabel);
        }
        // The phone must have at least 10 characters, so "123456789" (9) fails and a 10-character
        // entry passes.
        if(csmTel.getText().toString() == null || csmTel.getText().toString().isEmpty()){
            errorLabels.add(csmTelLabel);
        }else if(csmTel.getText().toString().length()<10){
            errorLabels.add(csmTelLabel);
        }
        if(editedCerere == null) { // a car must be selected when not editing an existing request
            if (csmMasina.getText() == null || csmMasina.getText().toString().isEmpty()) {
                errorLabels.add(csmMasinaLabel);
            }
        }
        // All failing labels are marked together, so the user sees every problem at once.
        if(errorLabels.size()>0){
            for (TextView label : errorLabels){
                getErrorUtils().setInError(label);
            }
            verdict = false;
        }

        return verdict;
    }

    private void restoreErrorLabels() {
        // Tapping a field clears the error mark on its matching label. csmTel has no such
        // listener, so its mark stays until the next validation.
        csmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(csmDateLabel.getId());
            }
        });
        csmDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(csmDistrictLabel.getId());
            }
        });
        csmJudet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(csmJudetLabel.getId());
            }
        });

        csmMasina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(csmMasinaLabel.getId());
            }
        });




    }

    private void resetErrors(){
        for (TextView label : errorLabels){
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    /**
     * Created lazily on first use and then reused for marking and unmarking.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null){
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Looks up the label view by ID and unmarks it.
     */
    private void restoreFromError(int errorLabelId) {
        getErrorUtils().restoreFromError((TextView)findViewById(errorLabelId));
    }

    private void saveData(){
        // Marks the pending request as type ITP, with ID 1, and stores the form values in the
        // shared singleton.
        CSMDataStore.getInstance().tip_cerere_id = 1;
        CSMDataStore.getInstance().tip_cerere = "ITP";
        CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
        CSMDataStore.getInstance().oras = (CSMCity) csmDistrict.getValue();
        CSMDataStore.getInstance().phone = csmTel.getText().toString();
        CSMDataStore.getInstance().descriere = extraDetails;
        CSMDataStore.getInstance().timestampITP = csmDate.getValue().getTimeInMillis();

        // The car is stored only for a new request. If reading it throws, the error is logged and
        // a toast is shown, but the fields above stay stored and commandDispatched still opens the
        // summary.
        if(editedCerere == null) {
            try {
                CSMDataStore.getInstance().masina =
                        dbMasina.get(((Masina) csmMasina.getValue()).ID);
            } catch(Exception e) {
                Logger.e(e);
                Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
