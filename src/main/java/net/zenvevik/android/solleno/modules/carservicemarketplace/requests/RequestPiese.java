/*
 * Runs the form screen where a client creates or edits a car-parts request. After the views load,
 * doAfter reads the current vehicle, fills the county, city, fuel and car pickers, copies in data
 * from the edited request if there is one, and hooks up listeners that clear error styling. Three
 * sub-screens return their data through onActivityResult: extra details (code 1), parts type (code
 * 2) and photos. The continue button runs validData. In edit mode it then calls API.renewRequest
 * or API.editRequest; for a new request it saves the form into the CSMDataStore singleton and
 * opens the summary screen.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.RequestSummary_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMCity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Piesa;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.apache.http.Header;

/**
 * This activity allows the client to create or update a car part request
 */
@EActivity(R.layout.mr_car_service_marketplace__request_piese)
public class RequestPiese extends ActivityBaseWhite {

    /**
     * The request being edited, passed in as an intent extra. Null means a new request, and most
     * methods below branch on that.
     */
    @Extra
    Cerere editedCerere;

    @ViewById(R.id.csm_district)
    OptionInput csmDistrict;
    @ViewById(R.id.csm_judet)
    OptionInput csmJudet;
    @ViewById(R.id.csm_judet_label)
    TextView csmJudetLabel;
    @ViewById(R.id.csm_district_label)
    TextView csmDistrictLabel;
    @ViewById(R.id.sp_fuel)
    EnumOptionInput csmFuel;
    @ViewById(R.id.csm_cmc)
    EditText csmCmc;
    @ViewById(R.id.csm_cmc_label)
    TextView csmCmcLabel;
    @ViewById(R.id.csm_km_bord)
    EditText csmKmBord;
    @ViewById(R.id.csm_km_bord_label)
    TextView csmKmBordLabel;
    @ViewById(R.id.csm_masina)
    OptionInput csmMasina;
    @ViewById(R.id.piese_type)
    TextView pieseTypeText;
    @ViewById(R.id.tv_fuel)
    TextView tvFuel;
    @ViewById(R.id.csm_select_car_tv)
    TextView csmMasinaLabel;
    @ViewById(R.id.piese_text)
    TextView pieseLabel;


    /**
     * Refers to the same sp_fuel view as csmFuel, looked up again with a generic type in
     * wrapToView. Validation reads spFuel and submission reads csmFuel.
     */
    EnumOptionInput<VehicleFuel> spFuel;
    /**
     * Holds the parts type name returned by the type screen. saveData copies it into the data
     * store and onBackPressed clears it.
     */
    String pieseName = " ";
    DBMasina dbMasina = new DBMasina();
    /**
     * Paths of the photos to send. It is seeded with the edited request's old photos in wrapToView
     * and replaced as a whole when the photo selector returns.
     */
    private ArrayList<String> pictureList = new ArrayList<>();
    ArrayList<String> oldPhotos = new ArrayList<>();
    /**
     * Labels currently styled as errors, kept so that resetErrors can undo exactly those.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<>();
    /**
     * Set to true in wrapToView when editedCerere is present. It decides which save path the
     * continue button takes.
     */
    private boolean onEditMode = false;
    private Utils.Errors errorUtils;

    private Masina masina;

    /**
     * The order matters. masina must be loaded before setDistrictData (it falls back to the
     * owner's county) and before attachData. wrapToView must assign spFuel before
     * restoreErrorLabels puts a click listener on it.
     */
    @AfterViews
    public void doAfter() {
        setTitle("Cerere Piese");
        Preferences preferences = new Preferences(this);
        // masina can be null when no matching stored vehicle exists, and later code checks for
        // that.
        masina = dbMasina.get(preferences.getCurrentVehicleID());
        setDistrictData();
        wrapToView();
        restoreErrorLabels();
        attachData();
    }


    void setDistrictData() {
        csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
        // The activity listens to both pickers so that propertyChanged fires when a county or city
        // is chosen.
        csmJudet.addListener(this);
        csmDistrict.addListener(this);
        // The city picker stays disabled until a county is known, because its content comes from
        // the county.
        csmDistrict.setEnabled(false);

        // County precedence: the edited request's location first, then the car owner's county,
        // otherwise none. For example, location 12 becomes getDistrictById("12"), since ids are
        // turned into strings by concatenating with "".
        CSMDistrict district = null; //default value
        if (editedCerere != null) {
            district = CSMDataStore.getInstance().getDistrictById("" + editedCerere.location);
        }
        if (district == null && masina != null && masina.owner_info != null) {
            district = CSMDataStore.getInstance().getDistrictById("" + masina.owner_info.county);
        }

        if (district != null) {
            csmJudet.setValue(district);
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
            CSMCity city = null;
            if (editedCerere != null) {
                city = district.getCityById("" + editedCerere.localityID);
            }
            // A city is preselected only when editing. For a new request this passes null, so the
            // city is left empty.
            csmDistrict.setValue(city);
        }
    }

    /**
     * Populates the fields with user's data
     */
    public void wrapToView() {
        spFuel = (EnumOptionInput<VehicleFuel>) findViewById(R.id.sp_fuel);
        spFuel.setContent(VehicleFuel.class, VehicleFuel.values());
        // RequestUtils fills the car picker, and the activity listens for car changes in
        // propertyChanged.
        RequestUtils.addCarList(getContext(), csmMasina);
        csmMasina.addListener(this);

        //if the current request is to be updated
        if (editedCerere != null) {
            //enable "update mode"
            onEditMode = true;
            // The edited request's description seeds extraDetails, so the details screen opens
            // with the existing text and it is sent again on save.
            extraDetails = editedCerere.description;
            setTitle("Editeaza cerere piese");
            // The displayed part name is the last catalogue entry whose id appears in the
            // request's subcategoryID array.
            for (Piesa piesa : CSMDataStore.getPiese()) {
                for (int id : editedCerere.subcategoryID) {
                    if (piesa.id == id)
                        pieseTypeText.setText(piesa.name);
                }
            }
        }

        // This also runs when editedCerere is null, and the photo count label is refreshed from
        // whatever pictureList then holds.
        RequestUtils.addOldPhotosToList(oldPhotos, pictureList, editedCerere);
        RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);
    }


    /**
     * These bound visibility and text getters pass editedCerere and masina to RequestUtils. Their
     * results therefore depend on whether a request is being edited and on which car is loaded.
     */
    @AttachVisibility(R.id.csm_image_framelayout)
    public int attachDeleteVisibility() {
        return RequestUtils.addDeleteVisibility(editedCerere);
    }

    @AttachVisibility(R.id.csm_titlu)
    public int attachTitleVisibility() {
        return RequestUtils.addTitleVisibility(editedCerere, (TextView) findViewById(R.id.csm_titlu));
    }

    @AttachVisibilities({R.id.csm_model, R.id.csm_an_fabricatie_rl})
    public int attachCarModelYearVisibilities() {
        return RequestUtils.addCarModelYearVisibility(editedCerere);
    }

    @AttachVisibilities({R.id.csm_select_car_tv, R.id.csm_masina})
    public int attachSelectCarVisibilities() {
        return RequestUtils.addSelectCarVisibility(editedCerere);
    }

    @AttachText(R.id.csm_an_fabricatie_tv)
    public String setAnFabricatie() {
        return RequestUtils.addYear(editedCerere, masina);
    }

    @AttachText(R.id.csm_km_bord)
    public String setKm() {
        return RequestUtils.addKm(editedCerere, masina);
    }

    @AttachText(R.id.csm_cmc)
    public String setCmc() {
        return RequestUtils.addCmc(editedCerere, masina);
    }

    @AttachText(R.id.csm_model)
    public String setNumeMasina() {
        return RequestUtils.addCarName(editedCerere, masina);
    }

    @AttachInputValue(R.id.sp_fuel)
    public Object getFuelType() {
        // When editing, fuel comes from the request's car_fuel; for a new request it comes from
        // the car's vehicle info. A negative value means unset and gives null (no preselection).
        // For example, car_fuel of -1 returns null.
        if (editedCerere != null) {
            if (editedCerere.car_fuel > -1) {
                return RequestUtils.getFuel(editedCerere.car_fuel);
            }
        } else {
            if (masina != null && masina.vehicle_info != null && masina.vehicle_info.fuel > -1)
                return RequestUtils.getFuel(masina.vehicle_info.fuel);
        }
        return null;
    }

    /**
     * Free-text details, replaced by the result of request code 1 and sent as the description.
     */
    private String extraDetails = "";

    /**
     * Starts the activity for editing the additional details
     */
    @Click(R.id.csm_detalii_suplimentare_layout)
    public void clickDetaliiSuplimentare() {
        // Request code 1 matches the first branch of onActivityResult.
        DetaliiSuplimentare_.intent(this).extraDetails(extraDetails).startForResult(1);
    }

    /**
     * When true in edit mode, the continue button sends renewRequest instead of editRequest.
     */
    @Extra
    Boolean needsRenewing = false;

    private ArrayList<RepairType> repairs = new ArrayList<>();

    /**
     * Type of requested car parts
     */
    @Click(R.id.piese_layout)
    public void clickTipReparatie() {
        //clear errors if user clicked Piese and was previously
        //shown an error
        restoreFromError(pieseLabel.getId());
        // Request code 2 matches the parts type branch of onActivityResult.
        RequestPieseType_.intent(this).startForResult(2);
    }


    @Click(R.id.csm_add_photos)
    public void addPhotos() {
        // The current list is passed in so the selector can show the photos already chosen. The
        // result comes back under PHOTO_SELECTOR_RESULT.
        PhotoSelectorActivity_.intent(this)
                .extraPictureList(pictureList)
                .fromCarServiceMarket(true)
                .hasMainPicture(false)
                .startForResult(PhotoUtils.PHOTO_SELECTOR_RESULT);
    }

    /**
     * Deletes the request after asking for confirmation
     */
    @Click(R.id.csm_sterge_cerere)
    public void clickSterge() {
        RequestUtils.deleteWithDialog(getContext(), editedCerere, this);

    }

    /**
     * Handles the results of the details, parts type and photo selection screens
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without RESULT_OK leave all state unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            pieseName = " ";
            pieseName = data.getStringExtra(RequestPieseType.EXTRA_PIESA_TYPE);
            pieseTypeText.setText(pieseName);
            // The returned name is matched against the catalogue by name, and the matching id is
            // stored as a one-element subcategoryID in the shared data store. If no name matches,
            // the previous subcategoryID stays in place.
            for (Piesa piesa : CSMDataStore.getPiese()) {
                if (piesa.name.equals(pieseName)) {
                    CSMDataStore.getInstance().subcategoryID = new int[1];
                    CSMDataStore.getInstance().subcategoryID[0] = piesa.id;
                }
            }
        } else if (requestCode == PhotoUtils.PHOTO_SELECTOR_RESULT && resultCode == RESULT_OK) {
            // The list is cleared before extras are checked, so a result with no extras empties
            // the photos. The count label is updated only when extras are present.
            pictureList.clear();
            Bundle extras = data.getExtras();
            if (extras != null) {
                pictureList.addAll(extras.getStringArrayList(PhotoSelectorActivity.PICTURE_LIST));
                RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void propertyChanged(PropertyChange event) {

        // A county change resets the city picker.
        if (event.confirmIssuer(csmJudet)) {
            onDistrictChanged();
        } else if (event.confirmIssuer(csmMasina) && csmMasina.getValue() != null) {
            masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
            attachData();
            findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);
            if (masina != null && masina.owner_info != null) {
                csmJudet.setValue(CSMDataStore.getInstance().getDistrictById("" + masina.owner_info.county));
            } else {
                csmJudet.setValue(null);
            }
            onDistrictChanged();
        }
        super.propertyChanged(event);
    }

    /**
     * The city is always cleared because cities belong to one county. Switching from county A to
     * county B empties the city and loads B's cities, while a null county disables the picker.
     */
    void onDistrictChanged() {
        CSMDistrict district = (CSMDistrict) csmJudet.getValue();
        csmDistrict.setValue(null);
        if (district != null) {
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
        } else {
            csmDistrict.setEnabled(false);
        }
    }


    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            analyticsUtils.trackUiAction("csm_continue");
            // validData marks every missing field in one pass. On failure only a toast is shown
            // and nothing is sent.
            if (validData()) {
                if (onEditMode == true) {
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Salvare date");
                    progressDialog.show();
                    // Renewal sends the request's stored cc, km and history, plus the picked
                    // county, city, fuel and details. The plain edit path instead parses the typed
                    // cc and km fields.
                    if (needsRenewing) {
                        API.renewRequest(
                                getContext(),
                                editedCerere.title,
                                editedCerere.ID,
                                ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails,
                                RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(),
                                editedCerere.car_cc,
                                editedCerere.car_km,
                                editedCerere.history == 1,
                                0L,
                                new WebRequest.WebRequestListener() {
                                    @Override
                                    public void onRequestSuccessful(WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        // A static flag that tells the offers screen to reload.
                                        ViewOffersActivity.needsRefresh = true;
                                        finish();
                                    }

                                    @Override
                                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    } else {
                        API.editRequest(getContext(), editedCerere.title, editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(), ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails, Integer.parseInt(csmCmc.getText().toString()), Long.parseLong(csmKmBord.getText().toString()),
                                editedCerere.history == 1
                                , new WebRequest.WebRequestListener() {
                                    @Override
                                    public void onRequestSuccessful(WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        // For category ids 60, 80 or 99 with a non-empty photo
                                        // list, the photos are uploaded before the screen
                                        // finishes. In every other case it finishes straight away.
                                        if (editedCerere.categoryID == 60 || editedCerere.categoryID == 80 || editedCerere.categoryID == 99) {
                                            if (pictureList != null) {
                                                if (!pictureList.isEmpty()) {
                                                    showProgress();
                                                    API.uploadPhoto(editedCerere.ID, pictureList, new AsyncHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                            super.onSuccess(statusCode, headers, responseBody);
                                                            Logger.e(statusCode);
                                                            ViewOffersActivity.needsRefresh = true;
                                                            hideProgress();
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                            super.onFailure(statusCode, headers, responseBody, error);
                                                            Logger.e(error);
                                                            hideProgress();
                                                            Toast.makeText(getContext(), "A intervenit o eroare", Toast.LENGTH_SHORT).show();
                                                            // An upload failure still finishes the screen, after
                                                            // the error toast.
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    Logger.e(response);
                                                    ViewOffersActivity.needsRefresh = true;
                                                    hideProgress();
                                                    finish();
                                                }
                                            } else {
                                                Logger.e(response);
                                                ViewOffersActivity.needsRefresh = true;
                                                hideProgress();
                                                finish();
                                            }
                                        } else {
                                            Logger.e(response);
                                            hideProgress();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                } else {
                    // New-request path: the form is stored in the shared data store, then the
                    // summary is opened. When a user exists but is not logged in, finish is
                    // called, yet the summary is still started. A null user does not finish.
                    saveData();
                    User user = DataStore.getInstance().user;
                    if (user != null && !user.loggedIn)
                        finish();
                    RequestSummary_.intent(this).start();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
            }
        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            super.commandDispatched(command);
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the chosen parts name before leaving.
        pieseName = "";
        super.onBackPressed();
    }


    /**
     * Checks if all mandatory data is filled in
     */
    private boolean validData() {
        // Errors from an earlier attempt are undone first, so only the fields that are still wrong
        // end up marked.
        resetErrors();
        //if client has not specified district
        if (csmJudet.getValue() == null) {
            errorLabels.add(csmJudetLabel);
        }
        //if client has not specified city
        if (csmDistrict.getValue() == null) {
            errorLabels.add(csmDistrictLabel);
        }
        if (csmKmBord.getText().toString() == null) {
            errorLabels.add(csmKmBordLabel);
        } else if (csmKmBord.getText().toString().isEmpty()) {
            errorLabels.add(csmKmBordLabel);
        }
        //if cylinder capacity is not typed in or is too small
        if (csmCmc.getText().toString() == null) {
            errorLabels.add(csmCmcLabel);
        } else if (csmCmc.getText().toString().length() < 2) {
            errorLabels.add(csmCmcLabel);
        }
        //if client didn't select the car
        if (editedCerere == null && (csmMasina.getText() == null || csmMasina.getText().toString().equals(""))) {
            errorLabels.add(csmMasinaLabel);
        }
        if (spFuel.getValue() == null) {
            errorLabels.add(tvFuel);
        }

        // The parts type counts as chosen when its label text is non-empty.
        if (pieseTypeText.getText().toString().equals("")) {
            errorLabels.add(pieseLabel);
        }

        //check if any error label exists
        if (errorLabels.size() > 0) {
            //set error style for all error labels
            Iterator<TextView> iter = errorLabels.iterator();
            while (iter.hasNext()) {
                TextView label = iter.next();
                getErrorUtils().setInError(label);

            }
            // All collected labels are styled as errors before returning false, so the user sees
            // every problem at once.
            return false;
        } else {
            return true;
        }

    }


    /**
     * Clears all error labels
     */
    private void resetErrors() {
        Iterator<TextView> iter = errorLabels.iterator();
        while (iter.hasNext()) {
            TextView label = iter.next();
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    /**
     * The error helper is created lazily on first use and then reused.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Removes error style
     */
    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Removes error styling from the given label when the text
     * of the edit field changes
     */
    private void restoreErrorOnClick(EditText editText, final int textViewId) {
        // Both onTextChanged and afterTextChanged clear the label, so any edit removes the error
        // style.
        editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        restoreFromError(textViewId);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        restoreFromError(textViewId);
                    }
                }
        );
    }

    /**
     * Remove error styling when a wrong field is corrected
     */
    private void restoreErrorLabels() {
        restoreErrorOnClick(csmCmc, R.id.csm_cmc_label);
        restoreErrorOnClick(csmKmBord, R.id.csm_km_bord_label);
        // spFuel must already be assigned by wrapToView when this runs.
        spFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(tvFuel.getId());
            }
        });
        csmDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    private void saveData() {
        //save data to CSMDataStore
        CSMDataStore.getInstance().tip_cerere_id = 3;
        CSMDataStore.getInstance().tip_cerere = pieseName;
        CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
        CSMDataStore.getInstance().oras = (CSMCity) csmDistrict.getValue();
        // km and cc are parsed from the bound views. This relies on validData having required them
        // to be non-empty.
        CSMDataStore.getInstance().km = Long.parseLong(((TextView) bindingHelper.getViewById(R.id.csm_km_bord)).getText().toString());
        CSMDataStore.getInstance().cmc = Integer.parseInt(((EditText) bindingHelper.getViewById(R.id.csm_cmc)).getText().toString());
        CSMDataStore.getInstance().descriere = extraDetails;
        CSMDataStore.getInstance().fuel = RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId();

        //save vehicle data (only when creating a new request)
        if (editedCerere == null) {
            try {
                // Any exception here, for example when no car is selected, is logged and shown as
                // a toast. The rest of the form data stays saved.
                CSMDataStore.getInstance().masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
            } catch (Exception e) {
                Logger.e(e);
                Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
            }
        }

        //if client attached photos
        if (!pictureList.isEmpty()) {
            if (CSMDataStore.getInstance().pictureList == null) {
                CSMDataStore.getInstance().pictureList = new ArrayList<>();
            }
            //use clear to avoid duplicates
            CSMDataStore.getInstance().pictureList.clear();
            CSMDataStore.getInstance().pictureList.addAll(pictureList);
        }
    }
}
