/*
 * Screen for writing or editing a free-text repair request for a car. It loads the current vehicle
 * and prefills location, car details, fuel and photos, then validates the form. For a new request
 * it stores the fields in the shared CSMDataStore singleton and opens RequestSummary; when an
 * existing Cerere arrives as editedCerere, it sends the change with API.editRequest or
 * API.renewRequest instead. The annotated attach methods prefill fields through RequestUtils from
 * editedCerere and masina. Choices made in the OptionInputs arrive through propertyChanged, which
 * reloads masina and refills the dependent city list.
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
import android.widget.ImageView;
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

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.VehicleInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.RequestSummary_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMCity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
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

@EActivity(R.layout.mr_car_service_marketplace__request_other)
public class RequestOther extends ActivityBaseWhite
{
    @ViewById(R.id.csm_judet)
    OptionInput csmJudet;
    @ViewById(R.id.csm_district)
    OptionInput csmDistrict;
    @ViewById(R.id.csm_km_bord_label)
    TextView csmKmBordLabel;
    @ViewById(R.id.csm_cmc_label)
    TextView csmCmcLabel;
    @ViewById(R.id.csm_kw_label)
    TextView csmKWLabel;
    @ViewById(R.id.sp_fuel)
    EnumOptionInput csmFuel;
    @ViewById(R.id.csm_judet_label)
    TextView csmJudetLabel;
    @ViewById(R.id.csm_district_label)
    TextView csmDistrictLabel;
    @ViewById(R.id.csm_select_car_tv)
    TextView csmMasinaLabel;
    @ViewById(R.id.tv_fuel)
    TextView tvFuel;
    @ViewById(R.id.csm_tel_label)
    TextView csmTelLabel;
    @ViewById(R.id.csm_vin_label)
    TextView csmVINLabel;
    @ViewById(R.id.repair_type_title)
    EditText repairTypeText;

    @ViewById(R.id.repair_type_label)
    TextView repairLabel;
    /**
     * Replaced in doAfter before first use, so this initial instance is only a placeholder for the
     * field's type.
     */
    DBMasina dbMasina = new DBMasina();
    /**
     * Car whose data prefills the form; it starts as the preferences' current vehicle and is
     * replaced when the user picks another one in csmMasina.
     */
    private Masina masina;
    /**
     * Photo paths shown in the photo counter; it is passed to the photo selector and fully
     * replaced by that screen's result.
     */
    private ArrayList<String> pictureList = new ArrayList<>();
    /**
     * Set only when an existing request is opened; a non-null value switches the screen into edit
     * mode and makes it the first source for prefilled values.
     */
    @Extra
    Cerere editedCerere;
    /**
     * Filled by RequestUtils.addOldPhotosToList together with pictureList from the edited request.
     */
    ArrayList<String> oldPhotos = new ArrayList<>();
    /**
     * In edit mode, chooses API.renewRequest over API.editRequest when the form is sent.
     */
    @Extra
    Boolean needsRenewing = false;
    @ViewById(R.id.csm_tel)
    EditText csmTel;
    @ViewById(R.id.csm_km_bord)
    EditText csmKmBord;
    @ViewById(R.id.csm_kw)
    EditText csmKW;
    @ViewById(R.id.csm_cmc)
    EditText csmCmc;
    @ViewById(R.id.csm_vin)
    EditText csmVIN;

    @ViewById(R.id.csm_masina)
    OptionInput csmMasina;
    /**
     * Same view as csmFuel (both use R.id.sp_fuel), assigned by findViewById in wrapToView;
     * validation reads this reference while sending reads csmFuel.
     */
    EnumOptionInput<VehicleFuel> spFuel;
    /**
     * Labels flagged by the last validation, kept so resetErrors can restore exactly those before
     * the next check.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<>();

    private Utils.Errors errorUtils;


    /**
     * Becomes true only in wrapToView when editedCerere is present, and routes the continue button
     * to the server update path.
     */
    private boolean onEditMode = false;

    @Click(R.id.csm_attach_service_history_rl)
    public void clickServiceHistory()
    {
        // Flips the flag and swaps the checkbox image to match; the flag is sent as the service
        // history choice by saveData, editRequest and renewRequest.
        attachServiceHistoryCheckbox = !attachServiceHistoryCheckbox;
        ((ImageView) bindingHelper.getViewById(R.id.csm_attach_service_history_checkbox))
                .setImageResource(attachServiceHistoryCheckbox ? R.drawable.csm_checkbox_checked : R.drawable.csm_checkbox_unchecked);
    }

    /**
     * Starts unchecked on every opening, including edit mode.
     */
    private boolean attachServiceHistoryCheckbox = false;

    @Click(R.id.csm_add_photos_rl)
    public void addPhotos()
    {
        // Hands the current list to the selector; onActivityResult receives its answer under
        // PhotoUtils.PHOTO_SELECTOR_RESULT and replaces pictureList with it.
        PhotoSelectorActivity_
                .intent(this)
                .extraPictureList(pictureList)
                .fromCarServiceMarket(true)
                .hasMainPicture(false)
                .startForResult(PhotoUtils.PHOTO_SELECTOR_RESULT);
    }

    /**
     * Free-text description; it comes from editedCerere in edit mode or from the
     * DetaliiSuplimentare screen, and validation rejects it when empty.
     */
    private String extraDetails = "";

    @AfterViews
    public void doAfter()
    {
        setTitle("Alta problema");
        Preferences prefs = new Preferences(this);
        dbMasina = new DBMasina();
        // masina must be loaded before setDistrictData, which falls back to the car owner's county
        // when no request is being edited.
        masina = dbMasina.get(prefs.getCurrentVehicleID());

        // CSM loc
        setDistrictData();

        // wrapToView has to run before restoreErrorLabels, because spFuel is only assigned there
        // and restoreErrorLabels adds a click listener to it.
        wrapToView();

        restoreErrorLabels();

        attachData();

        // Closes the soft keyboard and moves focus onto csm_focusStealer so that no text field
        // holds focus when the screen opens.
        ViewUtils.hideSoftKeyboard(this);
        findViewById(R.id.csm_focusStealer).requestFocus();
        findViewById(R.id.csm_focusStealer).requestFocusFromTouch();


    }

    /**
     * Fills the district list from CSMDataStore and listens to both location inputs. It preselects
     * a district taken from editedCerere.location, or else from the car owner's county. The city
     * input stays disabled until a district is set, and a city is only preselected when editing.
     */
    void setDistrictData()
    {
        csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
        csmJudet.addListener(this);
        csmDistrict.addListener(this);
        csmDistrict.setEnabled(false);
        CSMDistrict district = null;

        // Lookups are keyed by string, so the numeric ids are turned into text by appending an
        // empty string.
        if (editedCerere != null)
            district = CSMDataStore.getInstance().getDistrictById(editedCerere.location + "");
        // Runs only when the edited request gave no match, so the request's own location takes
        // priority over the owner's county.
        if (district == null && masina != null && masina.owner_info != null)
            district = CSMDataStore.getInstance().getDistrictById(masina.owner_info.county + "");
        if (district != null)
        {
            csmJudet.setValue(district);
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
            CSMCity city = null;
            if (editedCerere != null)
                city = district.getCityById(editedCerere.localityID + "");

            // Outside edit mode city is still null here, which leaves the city unselected while
            // its list is already filled.
            csmDistrict.setValue(city);
        }
    }

    /**
     * Fills the car picker and fuel options, switches to edit mode when editedCerere is set, and
     * shows the number of photos already attached.
     */
    public void wrapToView()
    {
        RequestUtils.addCarList(getContext(),csmMasina);
        csmMasina.addListener(this);
        // set fuel
        spFuel = (EnumOptionInput<VehicleFuel>) findViewById(R.id.sp_fuel);
        spFuel.setContent(VehicleFuel.class, VehicleFuel.values());

        //if edited
        if (editedCerere != null)
        {
            // Only the title and description are copied here; the other fields of the edited
            // request reach the form through the attach methods that read editedCerere.
            onEditMode = true;
            extraDetails = editedCerere.description;
            setTitle("Editeaza ");
            repairTypeText.setText(editedCerere.title);
        }

        // photos
        RequestUtils.addOldPhotosToList(oldPhotos,pictureList, editedCerere);
        RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);

    }

    /**
     * Visibility methods return View constants that RequestUtils derives from whether a request is
     * being edited.
     */
    @AttachVisibility(R.id.csm_sterge_ll)
    public int attachDeleteVisibility()
    {
        return RequestUtils.addDeleteVisibility(editedCerere);
    }
    @AttachVisibility(R.id.csm_titlu)
    public int attachTitleVisibility()
    {
        return RequestUtils.addTitleVisibility(editedCerere, (TextView)findViewById(R.id.csm_titlu));
    }

    @AttachVisibilities(value = {R.id.csm_model, R.id.csm_model_label})
    public int attachCarModelYearVisibilities()
    {
        return RequestUtils.addCarModelYearVisibility(editedCerere);
    }
    @AttachVisibilities(value = {R.id.csm_select_car_tv, R.id.csm_masina})
    public int attachSelectCarVisibilities()
    {
        return RequestUtils.addSelectCarVisibility(editedCerere);
    }

    /**
     * Text providers for the car fields; each one passes both editedCerere and masina to
     * RequestUtils so that one helper picks the source.
     */
    @AttachText(R.id.csm_an_fabricatie)
    public String setAnFabricatie(){
        return RequestUtils.addYear(editedCerere,masina);
    }

    @AttachText(R.id.csm_km_bord)
    public String setKm(){
        return RequestUtils.addKm(editedCerere,masina);
    }

    @AttachText(R.id.csm_cmc)
    public String setCmc(){
        return RequestUtils.addCmc(editedCerere,masina);
    }

    @AttachText(R.id.csm_kw)
    public String setPower(){
        return RequestUtils.addPower(editedCerere,masina);
    }

    @AttachText(R.id.csm_vin)
    public String setVIN(){
        return RequestUtils.addVIN(editedCerere,masina);
    }

    @AttachText(R.id.csm_tel)
    public String setPhone(){
        return RequestUtils.addPhone(editedCerere,masina);
    }

    @AttachText(R.id.csm_model)
    public String setNumeMasina(){
        return RequestUtils.addCarName(editedCerere,masina);
    }

    @AttachVisibility(R.id.csm_attach_service_history_rl)
    public int attachServiceVisibility()
    {
        return RequestUtils.attachServiceVisibility(masina);
    }

    /**
     * Preselects fuel by id. When editing, only the request's car_fuel is used, with no fallback
     * to the car; otherwise the car's vehicle_info.fuel is used. An id below zero, for example -1,
     * yields null and leaves the input empty.
     */
    @AttachInputValue(R.id.sp_fuel)
    public Object getFuelType()
    {
        if (editedCerere != null)
        {
            if (editedCerere.car_fuel > -1)
                return RequestUtils.getFuel(editedCerere.car_fuel);
        } else if (masina != null && (masina.vehicle_info != null) && (masina.vehicle_info.fuel > -1))
            return RequestUtils.getFuel(masina.vehicle_info.fuel);

        return null;
    }

    @Click(R.id.static_detalii_suplimentare)
    public void clickDetaliiSuplimentare()
    {
        // Request code 1 is the value onActivityResult matches to read the edited description
        // back.
        DetaliiSuplimentare_.intent(this).isProblem(true).extraDetails(extraDetails).startForResult(1);
    }

    @Click(R.id.csm_delete)
    public void clickSterge(){
        RequestUtils.deleteWithDialog(getContext(),editedCerere,this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Both branches need RESULT_OK, so a cancelled sub-screen leaves extraDetails and
        // pictureList unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
        } else if (requestCode == PhotoUtils.PHOTO_SELECTOR_RESULT && resultCode == Activity.RESULT_OK)
        {
            //clear list to prevent duplicates
            pictureList.clear();

            // The list is cleared before this null check, so a result without extras leaves no
            // photos selected.
            Bundle bundle = data.getExtras();
            if (bundle != null)
            {
                pictureList.addAll(bundle.getStringArrayList(PhotoSelectorActivity.PICTURE_LIST));
                RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles value changes from the location and car inputs, then passes every event to the base
     * class.
     */
    @Override
    public void propertyChanged(PropertyChange event)
    {
        if (event.confirmIssuer(csmJudet))
        {
            onDistrictChanged();
        }
        else if (event.confirmIssuer(csmMasina))
        {
            if (csmMasina.getValue() != null)
            {
                // Reloads the picked car from the database by its ID, so the form uses the stored
                // record and not the picker's item.
                masina = dbMasina.get(((Masina)csmMasina.getValue()).ID);
                attachData();
                findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);


                if (masina != null && masina.owner_info != null)
                {
                    // Moves the district to the new car owner's county, or clears it when the car
                    // has no owner info. The call to onDistrictChanged after this resets the city
                    // list to match.
                    csmJudet.setValue(CSMDataStore.getInstance().getDistrictById(masina.owner_info.county + ""));
                }
                else
                    csmJudet.setValue(null);

                onDistrictChanged();
            }
        }

        super.propertyChanged(event);
    }

    /**
     * Called whenever the district may have changed. It always clears the city selection; with a
     * district, e.g. one with 3 cities, it fills those 3 cities and enables the input, and without
     * one it disables the city input.
     */
    void onDistrictChanged()
    {
        CSMDistrict district = (CSMDistrict) csmJudet.getValue();
        csmDistrict.setValue(null);
        if (district != null)
        {
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
        }
        else
            csmDistrict.setEnabled(false);
    }

    //=== send ===//

    @Override
    public int getActinobarRightLayoutID()
    {
        // Supplies the action-bar continue button, whose press reaches commandDispatched as
        // ACTIONBAR_RIGHT_BUTTON.
        return R.layout._actionbar_continue_button;
    }

    /**
     * Writes a non-empty VIN back to the local car record, creating vehicle_info if needed. It
     * runs before any server call, so the local record changes even if the request later fails.
     */
    void updateCarInfo(){

        if (masina != null)
        {
            DBMasina dbMasina = new DBMasina();
            if (masina.vehicle_info == null)
                masina.vehicle_info = new VehicleInfo();
            //vin
            if (csmVIN.getText().toString().length()>0)
                masina.vehicle_info.chassis = csmVIN.getText().toString();

            dbMasina.update(masina);
        }
    }

    @Override
    public void commandDispatched(Command command)
    {
        // The continue button runs validation first; invalid input only shows a toast, and the
        // flagged labels stay marked by validData.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            analyticsUtils.trackUiAction("csm_continue");

            if (validData())
            {
                updateCarInfo();
                if (onEditMode)
                {
                    // A local dialog covers the edit or renew call and is dismissed in both the
                    // success and the error callbacks.
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Salvare date");
                    progressDialog.show();
                    if (needsRenewing)
                    {

                        // Renew sends the request's stored car_cc and car_km with the kW field
                        // parsed as a long; district and city values can be cast directly because
                        // validData has rejected null selections.
                        API.renewRequest(getContext(), repairTypeText.getText().toString(), editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(), ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails, RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(), editedCerere.car_cc, editedCerere.car_km, Long.parseLong(csmKW.getText().toString()),
                                csmVIN.getText().toString(), csmTel.getText().toString(), attachServiceHistoryCheckbox, 0L, new WebRequest.WebRequestListener()
                        {
                            @Override
                            public void onRequestSuccessful(WebRequest.Response response)
                            {
                                // Flags the offers screen for refresh before this screen closes.
                                ViewOffersActivity.needsRefresh = true;
                                progressDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onError(WebRequest.Response.Status errorStatus, WebRequest.Response errorResponse)
                            {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                     else
                    {

                        // Edit sends cmc, kW and km parsed from the form fields; parsing depends
                        // on validData having rejected empty input.
                        API.editRequest(getContext(), repairTypeText.getText().toString(), editedCerere.ID, ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(), ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails, RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(), Integer.parseInt(csmCmc.getText().toString()), Integer.parseInt(csmKW.getText().toString()), Long.parseLong(csmKmBord.getText().toString()),
                                csmVIN.getText().toString(), csmTel.getText().toString(), attachServiceHistoryCheckbox, 0L, new WebRequest.WebRequestListener()
                        {
                            @Override
                            public void onRequestSuccessful(WebRequest.Response response)
                            {
                                progressDialog.dismiss();
                                int categoryID = editedCerere.categoryID;
                                // Photo upload and closing the screen happen only for categoryID
                                // 60, 80 or 99; for any other category the success callback only
                                // dismisses the dialog.
                                if (categoryID == 60 || categoryID == 80 || categoryID == 99)
                                {
                                    if (pictureList == null || pictureList.isEmpty())
                                    {
                                        ViewOffersActivity.needsRefresh = true;
                                        hideProgress();
                                        finish();
                                    } else
                                    {
                                        // The upload uses the base class progress indicator, since
                                        // progressDialog has already been dismissed above.
                                        showProgress();
                                        API.uploadPhoto(editedCerere.ID, pictureList, new AsyncHttpResponseHandler()
                                        {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                            {
                                                super.onSuccess(statusCode, headers, responseBody);
                                                Logger.e(statusCode);
                                                ViewOffersActivity.needsRefresh = true;
                                                hideProgress();
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                            {
                                                super.onFailure(statusCode, headers, responseBody, error);
                                                Logger.e(error);
                                                hideProgress();
                                                Toast.makeText(getContext(), "A intervenit o eroare", Toast.LENGTH_SHORT).show();
                                                // The screen closes after a failed upload too, once
                                                // the toast is shown, because the request itself was
                                                // saved.
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onError(WebRequest.Response.Status errorStatus, WebRequest.Response errorResponse)
                            {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else
                {
                    // New request: the form goes into CSMDataStore and RequestSummary is started
                    // in every case; when a user exists who is not logged in, this screen is also
                    // finished.
                    saveData();
                    User user = DataStore.getInstance().user;
                    if (user != null && !user.loggedIn){
                        finish();
                    }
                    RequestSummary_.intent(this).start();
                }
            }
            else
                Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();

        }
        else if (command.checkName("ACTIONBAR_HOME_BUTTON"))
        {
            // Leaving through home or back clears the shared repairsList in CSMDataStore so the
            // next request starts empty.
            if (CSMDataStore.getInstance().repairsList!=null)
                CSMDataStore.getInstance().repairsList.clear();
            super.commandDispatched(command);
        }
        else
            super.commandDispatched(command);
    }

    @Override
    public void onBackPressed()
    {
        if (CSMDataStore.getInstance().repairsList!=null)
            CSMDataStore.getInstance().repairsList.clear();
        super.onBackPressed();


    }

    //======================== complete or not complete ===========================//

    private boolean validData(){

        // Earlier error marks are restored first so fields the user has fixed are no longer shown
        // as wrong.
        resetErrors();

        boolean valid = true;
        // Phone must be at least 10 characters; for example a 9-character number is flagged, and
        // an empty one is flagged too.
        if (csmTel.getText().toString() == null || csmTel.getText().toString().isEmpty())
            errorLabels.add(csmTelLabel);
        else
            if (csmTel.getText().toString().length() < 10)
                errorLabels.add(csmTelLabel);

        if (csmJudet.getValue() == null)
            errorLabels.add(csmJudetLabel);
        if (csmDistrict.getValue() == null)
            errorLabels.add(csmDistrictLabel);


        // km, cmc and kW are only checked for being empty here, not for being numeric.
        if (csmKmBord.getText().toString() == null || csmKmBord.getText().toString().isEmpty())
            errorLabels.add(csmKmBordLabel);
        if (csmCmc.getText().toString() == null || csmCmc.getText().toString().isEmpty())
            errorLabels.add(csmCmcLabel);
        if (csmKW.getText().toString() == null || csmKW.getText().toString().isEmpty())
            errorLabels.add(csmKWLabel);
        if (spFuel.getValue() == null)
            errorLabels.add(tvFuel);
        // Title needs at least 2 characters, so a single letter is flagged.
        if (repairTypeText.getText().toString().isEmpty() || repairTypeText.getText().toString().length() < 2)
            errorLabels.add(repairLabel);

        // VIN is optional but, when given, must be exactly 17 characters; 16 or 18 characters are
        // flagged.
        if (csmVIN.getText().toString() != null && !csmVIN.getText().toString().isEmpty())
            if (csmVIN.getText().toString().length() != 17)
                errorLabels.add(csmVINLabel);
        // A car must be picked only for a new request, because in edit mode the car picker is
        // hidden by attachSelectCarVisibilities.
        if (editedCerere ==null)
        {
            if (csmMasina.getText() == null || csmMasina.getText().toString().isEmpty())
                errorLabels.add(csmMasinaLabel);
        }

        if (extraDetails == null || extraDetails.isEmpty())
            errorLabels.add((TextView)findViewById(R.id.static_detalii_suplimentare));

        // Every failing label is marked at once, so the user sees all problems in a single pass.
        if (errorLabels.size() > 0)
        {
            for (TextView label : errorLabels)
            {
                getErrorUtils().setInError(label);
            }
            valid = false;
        } else
            valid = true;

        return valid;
    }

    private void resetErrors(){
        for (TextView label : errorLabels){
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    /**
     * Creates the error styling helper lazily on first use and then reuses it.
     */
    private Utils.Errors getErrorUtils()
    {
        if (errorUtils == null)
            errorUtils = new Utils.Errors(this);
        return errorUtils;
    }

    private void restoreFromError(int textViewId)
    {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Clears the label's error style as soon as the user edits the linked text field.
     */
    private void restoreErrorOnClick(final EditText editText, final int textViewId)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                restoreFromError(textViewId);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                restoreFromError(textViewId);
            }
        });
    }
    /**
     * Only cmc, km and title get text watchers; the option inputs clear their labels on click
     * instead.
     */
    private void restoreErrorLabels(){

        restoreErrorOnClick(csmCmc, R.id.csm_cmc_label);
        restoreErrorOnClick(csmKmBord,R.id.csm_km_bord_label);
        restoreErrorOnClick(repairTypeText, repairLabel.getId());

        spFuel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restoreFromError(tvFuel.getId());
            }
        });
        csmDistrict.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restoreFromError(csmDistrictLabel.getId());
            }
        });
        csmJudet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restoreFromError(csmJudetLabel.getId());
            }
        });
        csmMasina.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restoreFromError(csmMasinaLabel.getId());
            }
        });
    }

    private ArrayList<RepairType> repairs = new ArrayList<>();

    //======================== complete or not complete end ===========================//

    private void saveData(){
        // Copies the validated form into the CSMDataStore singleton, where the summary screen
        // reads it. km, cmc and kW are parsed here and would throw on text that is not a number.
        CSMDataStore.getInstance().tip_cerere_id = 1;
        CSMDataStore.getInstance().tip_cerere = repairTypeText.getText().toString();
        CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
        CSMDataStore.getInstance().oras = (CSMCity)csmDistrict.getValue();
        CSMDataStore.getInstance().phone = csmTel.getText().toString();
        CSMDataStore.getInstance().km = Long.parseLong(((TextView)bindingHelper.getViewById(R.id.csm_km_bord)).getText().toString());
        CSMDataStore.getInstance().cmc = Integer.parseInt(((EditText)bindingHelper.getViewById(R.id.csm_cmc)).getText().toString());
        CSMDataStore.getInstance().kw = Integer.parseInt(csmKW.getText().toString());
        CSMDataStore.getInstance().vin = csmVIN.getText().toString();
        CSMDataStore.getInstance().descriere = extraDetails;
        CSMDataStore.getInstance().attach_service_history = attachServiceHistoryCheckbox;
        CSMDataStore.getInstance().fuel = RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId();


        // For a new request the picked car is reloaded from the database; if this fails, the error
        // is logged and shown while the other fields stay saved.
        if (editedCerere == null)
        {
            try
            {
                CSMDataStore.getInstance().masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
            }
            catch (Exception e)
            { Logger.e(e);
                Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
            }
        }


        //photos
        if (!pictureList.isEmpty())
        {
            if (CSMDataStore.getInstance().pictureList == null)
                CSMDataStore.getInstance().pictureList = new ArrayList<>();

            CSMDataStore.getInstance().pictureList.clear();
            CSMDataStore.getInstance().pictureList.addAll(pictureList);
        }


    }

}
