/*
 * Collects a repair request for a vehicle through one form: county and city pickers, car, fuel,
 * displacement, power, odometer, VIN, phone, free-text details, chosen repair types and photos,
 * with the details, repair types and photos gathered in child activities. When the continue
 * command is dispatched, the form is validated. In edit mode it then calls API.renewRequest or
 * API.editRequest, and for some categories uploads photos. A new request is instead copied into
 * the shared CSMDataStore and the summary screen is opened. CSMDataStore also carries repair state
 * between screens: repairsList holds the checked flags and subcategoryID holds the selected ids,
 * and repairsList is cleared when the user leaves with back or home.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

@EActivity(R.layout.mr_car_service_marketplace__request_reparatii)
public class RequestReparatii extends ActivityBaseWhite {

    /**
     * Loads the current vehicle at start and reloads a vehicle picked in csmMasina. updateCarInfo
     * also uses it to write the VIN back.
     */
    DBMasina dbMasina = new DBMasina();
    /**
     * When this is non-null the screen edits an existing request: it sets onEditMode, the title,
     * the county and city preselection, the repair list and the bound field values.
     */
    @Extra
    Cerere editedCerere;
    @ViewById(R.id.static_detalii_suplimentare)
    TextView csmDetalii;
    @ViewById(R.id.csm_judet)
    OptionInput csmJudet;
    @ViewById(R.id.csm_district)
    OptionInput csmDistrict;
    @ViewById(R.id.csm_kw)
    EditText csmKW;
    @ViewById(R.id.csm_km_bord)
    EditText csmKmBord;
    @ViewById(R.id.csm_tel)
    EditText csmTel;
    @ViewById(R.id.repair_type)
    TextView repairTypeText;
    @ViewById(R.id.csm_vin)
    EditText csmVIN;
    @ViewById(R.id.csm_cmc)
    EditText csmCmc;
    @ViewById(R.id.sp_fuel)
    EnumOptionInput csmFuel;
    @ViewById(R.id.csm_masina)
    OptionInput csmMasina;
    @ViewById(R.id.csm_cmc_label)
    TextView csmCmcLabel;
    @ViewById(R.id.csm_vin_label)
    TextView csmVINLabel;
    @ViewById(R.id.csm_kw_label)
    TextView csmKWLabel;
    @ViewById(R.id.csm_km_bord_label)
    TextView csmKmBordLabel;
    @ViewById(R.id.csm_tel_label)
    TextView csmTelLabel;
    @ViewById(R.id.csm_judet_label)
    TextView csmJudetLabel;
    @ViewById(R.id.csm_district_label)
    TextView csmDistrictLabel;
    @ViewById(R.id.csm_select_car_tv)
    TextView csmMasinaLabel;
    @ViewById(R.id.tv_fuel)
    TextView tvFuel;
    @ViewById(R.id.repair_text)
    TextView repairLabel;
    /**
     * Refers to the same sp_fuel view as csmFuel, looked up again in wrapToView. validData checks
     * spFuel while saving reads csmFuel, and restoreErrorLabels needs spFuel to be set already.
     */
    EnumOptionInput<VehicleFuel> spFuel;
    /**
     * Built only from the repair picker result and stored as tip_cerere by saveData. It stays
     * empty if the picker was never used.
     */
    private String repairsName = "";
    /**
     * Photo paths handed to the photo selector and replaced by its result. In edit mode it is
     * first seeded with the request's existing photos.
     */
    private ArrayList<String> pictureList = new ArrayList<>();
    ArrayList<String> oldPhotos = new ArrayList<>();
    /**
     * Labels currently shown in error, kept so resetErrors can restore exactly those before the
     * next validation.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<>();
    private boolean onEditMode = false;
    @Extra
    Boolean needsRenewing = false;
    /**
     * Flipped by clickServiceHistory. It is sent with renew and edit calls and stored by saveData.
     */
    private boolean attachServiceHistoryCheckbox = false;
    /**
     * Filled from the edited request's description or from the details screen result. validData
     * requires it to be non-empty.
     */
    private String extraDetails = "";
    private Utils.Errors errorUtils;

    /**
     * Vehicle the form describes. It starts as the vehicle whose id is stored in Preferences, is
     * replaced when another car is picked, and may be null.
     */
    private Masina masina;

    /**
     * Filled only in edit mode, with the repair types whose ids match the edited request.
     */
    private ArrayList<RepairType> repairs = new ArrayList<>();

    @AfterViews
    public void doAfter() {
        setTitle("Reparatie auto");
        Preferences prefs = new Preferences(this);
        // Loaded first because setDistrictData and the bound getters below read masina to
        // preselect the county and fill fields.
        masina = dbMasina.get(prefs.getCurrentVehicleID());
        setDistrictData();
        wrapToView();
        // Must follow wrapToView, which assigns spFuel, because restoreErrorLabels attaches a
        // listener to it.
        restoreErrorLabels();
        // Runs last so that masina, edit mode and the fuel list are in place before the bound
        // values are applied.
        attachData();

    }

    void setDistrictData() {
        // The county picker lists every district held in the CSMDataStore singleton.
        csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
        csmJudet.addListener(this);
        csmDistrict.addListener(this);
        // City picking stays disabled until a county is known, because its content comes from that
        // county's cities.
        csmDistrict.setEnabled(false);

        CSMDistrict district = null;

        // Preselection order: the edited request's location wins, and the vehicle owner's county
        // is used only when that lookup finds nothing. Ids are turned into strings, for example
        // location 12 becomes "12".
        if (editedCerere != null) {
            district = CSMDataStore.getInstance().getDistrictById("" + editedCerere.location);
        }

        if (district == null && masina != null
                && masina.owner_info != null) {
            district = CSMDataStore.getInstance().getDistrictById("" + masina.owner_info.county);
        }
        if (district != null) {
            csmJudet.setValue(district);
            csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
            csmDistrict.setEnabled(true);
            CSMCity city = null;
            // A city is preselected only in edit mode. For a new request the value is set to null,
            // so the user must choose one.
            if (editedCerere != null) {
                city = district.getCityById("" + editedCerere.localityID);
            }
            csmDistrict.setValue(city);
        }
    }

    public void wrapToView() {

        // The listener routes car selections to propertyChanged, which reloads masina and resets
        // the county and city.
        RequestUtils.addCarList(getContext(), csmMasina);
        csmMasina.addListener(this);
        spFuel = (EnumOptionInput) findViewById(R.id.sp_fuel);
        spFuel.setContent(VehicleFuel.class, VehicleFuel.values());
        if (editedCerere != null) {
            onEditMode = true;
            extraDetails = editedCerere.description;
            setTitle("Editeaza reparatie auto");
            // the edit sends this request's own repairs unless the repair picker is reopened
            CSMDataStore.getInstance().subcategoryID = editedCerere.subcategoryID;

            // Repair names and old photos are restored only when the edited request carries
            // subcategory ids.
            if (editedCerere.subcategoryID != null) {
                String repairText = "";
                ArrayList<RepairType> loadedRepairs = new ArrayList<>();
                if (CSMDataStore.getInstance() == null) {
                    CSMDataStore.init(getContext());
                }
                // repairsList is reloaded from getRepairs when empty, since back and home clear
                // it.
                if (CSMDataStore.getInstance().repairsList == null
                        || CSMDataStore.getInstance().repairsList.isEmpty()) {
                    CSMDataStore.getInstance().repairsList = CSMDataStore.getRepairs();
                }
                // Every known repair type is compared with every id of the request, and each match
                // appends a space and its name. For ids {3,7}, with type 7 "B" listed before type
                // 3 "A", the text is " B A": the order follows repairsList, not the ids.
                for (RepairType repairType : CSMDataStore.getInstance().repairsList) {
                    for (int i = 0; i < editedCerere.subcategoryID
                            .length; i++) {
                        if (repairType.id == editedCerere.subcategoryID[i]) {
                            loadedRepairs.add(repairType);
                            repairText += " " + repairType.name;
                        }
                    }
                }
                // Only overwrite the list and label when at least one id matched, otherwise the
                // label keeps its layout text.
                if (loadedRepairs.size() > 0) {
                    repairs.clear();
                    repairs.addAll(loadedRepairs);
                    repairTypeText.setText(repairText);
                }

                // Copies the request's existing photos into oldPhotos and pictureList, then shows
                // the count in nr_photos.
                RequestUtils.addOldPhotosToList(oldPhotos, pictureList, editedCerere);
                RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);
            }
        }

    }


    @AttachVisibility(R.id.csm_sterge_ll)
    public int attachDeleteVisibility() {
        // The visibility bindings below pass the edited request, which may be null, to
        // RequestUtils, which returns the visibility value.
        return RequestUtils.addDeleteVisibility(editedCerere);
    }

    @AttachVisibility(R.id.csm_titlu)
    public int attachTitleVisibility() {
        return RequestUtils.addTitleVisibility(editedCerere, (TextView) findViewById(R.id.csm_titlu));
    }

    @AttachVisibilities({R.id.csm_titlu_mark_model, R.id.csm_titlu_mark_model_year})
    public int attachCarModelYearVisibilities() {
        return RequestUtils.addCarModelYearVisibility(editedCerere);
    }

    @AttachVisibilities({R.id.csm_select_car_rl, R.id.csm_select_car_tv})
    public int attachSelectCarVisibilities() {
        return RequestUtils.addSelectCarVisibility(editedCerere);
    }

    @AttachText(R.id.an_fabricatie)
    public String setAnFabricatie() {
        // Each text binding passes both the edited request and the current vehicle to
        // RequestUtils, which produces the field text.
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

    @AttachText(R.id.csm_kw)
    public String setPower() {
        return RequestUtils.addPower(editedCerere, masina);
    }

    @AttachText(R.id.csm_vin)
    public String setVIN() {
        return RequestUtils.addVIN(editedCerere, masina);
    }

    @AttachText(R.id.csm_tel)
    public String setPhone() {
        return RequestUtils.addPhone(editedCerere, masina);
    }

    @AttachText(R.id.csm_titlu_mark_model)
    public String setNumeMasina() {
        return RequestUtils.addCarName(editedCerere, masina);
    }

    @AttachVisibility(R.id.csm_attach_service_history)
    public int attachServiceVisibility() {
        return RequestUtils.attachServiceVisibility(masina);
    }

    @AttachInputValue(R.id.sp_fuel)
    public Object getFuelType() {
        // In edit mode only the request's car_fuel is considered, and the vehicle's fuel is used
        // only for a new request. A negative code in either source returns null, leaving the fuel
        // picker unselected.
        if (editedCerere != null) {
            if (editedCerere.car_fuel > -1) {
                return RequestUtils.getFuel(editedCerere.car_fuel);
            }
        } else {
            if (masina != null && masina.vehicle_info != null && masina.vehicle_info.fuel > -1) {
                return RequestUtils.getFuel(masina.vehicle_info.fuel);
            }
        }
        return null;
    }


    @Click(R.id.csm_attach_service_history)
    public void clickServiceHistory() {
        // The flag lives only in this field. The checkbox image is swapped to match it on each
        // tap.
        attachServiceHistoryCheckbox = !attachServiceHistoryCheckbox;
        ImageView service = (ImageView) bindingHelper.getViewById(R.id.csm_attach_service_history_checkbox);
        service.setImageResource(attachServiceHistoryCheckbox ? R.drawable.csm_checkbox_checked : R.drawable.csm_checkbox_unchecked);
    }

    @Click(R.id.detalii_suplimentare)
    public void clickDetaliiSuplimentare() {
        // Request code 1 is matched in onActivityResult to read back the details text. The current
        // text is passed so it can be edited.
        getErrorUtils().restoreFromError(csmDetalii);
        DetaliiSuplimentare_.intent(this).extraDetails(extraDetails).startForResult(1);
    }

    @Click(R.id.add_repair)
    public void clickTipReparatie() {
        // Request code 2 signals that the shared repairsList checked flags have been updated by
        // the picker.
        restoreFromError(repairLabel.getId());
        RequestRepairType_.intent(this).startForResult(2);
    }

    @Click(R.id.add_photos)
    public void addPhotos() {
        // The current list is passed in, so the selector starts from the photos already chosen,
        // including old ones in edit mode.
        PhotoSelectorActivity_.intent(this).extraPictureList(pictureList).fromCarServiceMarket(true).hasMainPicture(false).startForResult(PhotoUtils.PHOTO_SELECTOR_RESULT);
    }

    @Click(R.id.button_delete)
    public void clickSterge() {
        RequestUtils.deleteWithDialog(getContext(), editedCerere, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the value of RESULT_OK. Cancelled results leave extraDetails unchanged.
        if (requestCode == 1 && resultCode == -1) {
            extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
        } else if (requestCode == 2 && resultCode == -1) {
            // The label is rebuilt from every checked entry of the shared repairsList, not from
            // the Intent data. It starts with a space and each name adds a trailing space.
            repairsName = " ";
            ArrayList<Integer> repairIds = new ArrayList<>();
            if (CSMDataStore.getInstance().repairsList != null) {
                for (RepairType repair : CSMDataStore.getInstance().repairsList) {
                    if (repair.checked) {
                        repairsName += repair.name + " ";
                        repairIds.add(repair.id);
                        Log.e("REPAIR TYPES", repair.id + " * " + repair.name);
                    }
                    // The check runs after each entry. Once the text passes 25 characters it is
                    // cut to 25 and "..." is added, and later appends are cut back to the same
                    // first 25. For example, a 31-character list becomes 28 characters.
                    if (repairsName.length() > 25) {
                        repairsName = repairsName.substring(0, 25) + "...";
                    }
                }
            }
            // The checked ids replace the shared subcategoryID, which editRequest later sends
            // instead of the edited request's own ids.
            CSMDataStore.getInstance().subcategoryID = RequestUtils.convertIntegers(repairIds);
            repairTypeText.setText(repairsName);
        } else if (requestCode == PhotoUtils.PHOTO_SELECTOR_RESULT && resultCode == RESULT_OK) {
            // The list is cleared before the bundle check, so an OK result without extras leaves
            // zero photos.
            pictureList.clear();
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                pictureList.addAll(bundle.getStringArrayList(PhotoSelectorActivity.PICTURE_LIST));
                RequestUtils.setNoOfPictures((TextView) findViewById(R.id.nr_photos), pictureList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void propertyChanged(PropertyChange event) {
        // A county change reloads the city list. A car change reloads the vehicle, refreshes bound
        // fields, shows the year row, and resets county and city from the new owner's data.
        if (event.confirmIssuer(csmJudet)) {
            onDistrictChanged();
        } else if (event.confirmIssuer(csmMasina)) {
            if (csmMasina.getValue() != null) {
                // Reloads the full record from the database by id rather than using the picker's
                // object.
                masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
                attachData();
                findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);
                if (masina != null
                        && masina.owner_info != null) {
                    csmJudet.setValue(CSMDataStore.getInstance().
                            getDistrictById("" + masina.owner_info.county));
                } else {
                    // A car without owner info clears the county, which then disables the city
                    // picker.
                    csmJudet.setValue(null);
                }
                // Called directly so the city list and enabled state follow the county just set.
                onDistrictChanged();
            }


        }
        super.propertyChanged(event);
    }

    void onDistrictChanged() {
        CSMDistrict district = (CSMDistrict) csmJudet.getValue();
        // Clearing the city first keeps a city from the previous county from staying selected.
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

    /**
     * Writes the VIN into the vehicle's chassis only when the field is non-empty, so an empty
     * field keeps the stored chassis. vehicle_info is created when missing, and the vehicle is
     * then saved.
     */
    void updateCarInfo() {
        if (masina != null) {
            if (masina.vehicle_info == null) {
                masina.vehicle_info = new VehicleInfo();
            }
            if (((csmVIN.getText()).toString()).length() > 0) {
                masina.vehicle_info.chassis = (csmVIN.getText()).toString();
            }
            dbMasina.update(masina);
        }
    }

    @Override
    public void commandDispatched(Command command) {

        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            analyticsUtils.trackUiAction("csm_continue");
            if (validData()) {
                // The VIN is stored locally before any network call, so it persists even if the
                // request later fails.
                updateCarInfo();
                if (onEditMode) {
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Salvare date");
                    progressDialog.show();
                    // Renewal sends no subcategory ids, and it passes displacement as text and
                    // power as a long.
                    if (needsRenewing) {
                        // The casts and parses rely on validData having confirmed county, city,
                        // fuel, displacement, odometer and power are set. Since only emptiness is
                        // checked, non-digit text makes Long.parseLong throw
                        // NumberFormatException.
                        API.renewRequest(getContext(), editedCerere.title, editedCerere.ID,
                                ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails,
                                RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(), csmCmc.getText().toString(),
                                Long.parseLong(csmKmBord.getText().toString()),
                                Long.parseLong(csmKW.getText().toString()),
                                csmVIN.getText().toString(), csmTel.getText()
                                        .toString(), attachServiceHistoryCheckbox, 0l, new WebRequest.WebRequestListener() {
                                    @Override
                                    public void onRequestSuccessful(WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        // The static flag tells the offers list to reload when it
                                        // is shown again.
                                        ViewOffersActivity.needsRefresh = true;
                                        RequestReparatii.this.finish();

                                    }

                                    @Override
                                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RequestReparatii.this.getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        // Falls back to {0} when the shared store holds no subcategory ids.
                        int[] dataStoreSubCat = {0};
                        if (CSMDataStore.getInstance().subcategoryID != null) {
                            dataStoreSubCat = CSMDataStore.getInstance().subcategoryID;
                        }
                        // Unlike renewal, the edit sends displacement and power as ints along with
                        // the subcategory ids.
                        API.editRequest(getContext(), dataStoreSubCat,
                                editedCerere.title, editedCerere.ID,
                                ((CSMDistrict) csmJudet.getValue()).getNumericTypeId(),
                                ((CSMCity) csmDistrict.getValue()).getNumericTypeId(),
                                extraDetails,
                                RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(), Integer.parseInt(csmCmc.getText().toString()),
                                Long.parseLong(csmKmBord.getText().toString()),
                                Integer.parseInt(csmKW.getText().toString()),
                                csmVIN.getText().toString(), csmTel.getText()
                                        .toString(), attachServiceHistoryCheckbox, 0l, new WebRequest.WebRequestListener() {
                                    @Override
                                    public void onRequestSuccessful(WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        int category = editedCerere.categoryID;
                                        // Photos are uploaded after an edit only for these three
                                        // category ids. Any other category finishes right away.
                                        if (category == 60
                                                || category == 80
                                                || category == 99) {
                                            if (pictureList != null) {
                                                if (!pictureList.isEmpty()) {
                                                    // The upload uses the activity's own progress
                                                    // display, since progressDialog was already
                                                    // dismissed above.
                                                    showProgress();
                                                    API.uploadPhoto(editedCerere.ID, pictureList, new AsyncHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                            super.onSuccess(statusCode, headers, responseBody);
                                                            Logger.e(statusCode);
                                                            Logger.e(new String(responseBody));
                                                            hideProgress();
                                                            ViewOffersActivity.needsRefresh = true;
                                                            RequestReparatii.this.finish();
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                            // The edit itself already succeeded, so a failed
                                                            // upload still flags the offers list for refresh and
                                                            // closes the screen after the message.
                                                            super.onFailure(statusCode, headers, responseBody, error);
                                                            Logger.e(error);
                                                            hideProgress();
                                                            Toast.makeText(RequestReparatii.this.getContext(), "A intervenit o eroare", Toast.LENGTH_SHORT).show();
                                                            ViewOffersActivity.needsRefresh = true;
                                                            RequestReparatii.this.finish();
                                                        }
                                                    });
                                                } else {
                                                    ViewOffersActivity.needsRefresh = true;
                                                    hideProgress();
                                                    RequestReparatii.this.finish();
                                                }
                                            } else {
                                                ViewOffersActivity.needsRefresh = true;
                                                hideProgress();
                                                RequestReparatii.this.finish();
                                            }
                                        } else {
                                            ViewOffersActivity.needsRefresh = true;
                                            hideProgress();
                                            RequestReparatii.this.finish();
                                        }

                                    }

                                    // On a failed edit the screen stays open with its data, so the
                                    // user can try again.
                                    @Override
                                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RequestReparatii.this.getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else {


                    // A new request is stored in CSMDataStore for the summary screen. A user who
                    // exists but is not logged in also closes this screen, and the summary is
                    // started in every case.
                    saveData();
                    User user = DataStore.getInstance().user;
                    if (user != null) {
                        if (!user.loggedIn) {
                            finish();
                        }
                    }
                    RequestSummary_.intent(this).start();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
            }
        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            // Clears the shared checked repairs so the next request starts without selections,
            // matching onBackPressed.
            if (CSMDataStore.getInstance().repairsList != null) {
                CSMDataStore.getInstance().repairsList.clear();
            }
            super.commandDispatched(command);
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    public void onBackPressed() {


        // The shared list is cleared before leaving, otherwise its checked flags would carry over
        // to the next request.
        if (CSMDataStore.getInstance().repairsList != null) {
            CSMDataStore.getInstance().repairsList.clear();
        }
        super.onBackPressed();
    }

    /**
     * Clears the previous error marks, then collects every failing label so all errors show at
     * once, and returns false if any were found. The VIN may be empty but otherwise must be
     * exactly 17 characters. The phone needs at least 10 characters, so "07123" fails. A car is
     * required only for a new request.
     */
    private boolean validData() {
        boolean isValid = true;
        resetErrors();
        if (csmJudet.getValue() == null) {
            errorLabels.add(csmJudetLabel);
        }
        if (csmDistrict.getValue() == null) {
            errorLabels.add(csmDistrictLabel);
        }

        if (extraDetails == null
                || extraDetails.isEmpty()) {
            errorLabels.add(csmDetalii);
        }

        if (csmKmBord.getText().toString() == null
                || csmKmBord.getText().toString()
                .isEmpty()) {
            errorLabels.add(csmKmBordLabel);
        }

        if (csmCmc.getText().toString() == null
                || csmCmc.getText().toString().isEmpty()) {
            errorLabels.add(csmCmcLabel);
        }
        if (csmKW.getText().toString() == null
                || csmKW.getText().toString().isEmpty()) {
            errorLabels.add(csmKWLabel);
        }
        if (csmTel.getText().toString() == null
                || csmTel.getText().toString().isEmpty()) {
            errorLabels.add(csmTelLabel);
        } else {
            if (csmTel.getText().toString().length() < 10) {
                errorLabels.add(csmTelLabel);
            }
        }
        if (csmVIN.getText().toString() != null) {
            if (!csmVIN.getText().toString().isEmpty()) {
                if(csmVIN.getText().toString().length() != 17) {
                    errorLabels.add(csmVINLabel);
                }
            }
        }
        if (spFuel.getValue() == null) {
            errorLabels.add(tvFuel);
        }

        // The repair check looks at the label text, which wrapToView or the picker result sets.
        if (repairTypeText.getText().toString().isEmpty()) {
            errorLabels.add(repairLabel);
        }
        // In edit mode the car comes from the request, so the car picker is not required.
        if (editedCerere == null) {
            if (csmMasina.getText() == null
                    || csmMasina.getText().toString().isEmpty()) {
                errorLabels.add(csmMasinaLabel);
            }
        }


        // Marks each collected label only after all checks have run.
        if (errorLabels.size() > 0) {
            isValid = false;
            for (TextView label : errorLabels) {
                getErrorUtils().setInError(label);
            }
        }
        return isValid;
    }


    /**
     * Restores only the labels the previous validation marked, then empties the list for the next
     * run.
     */
    private void resetErrors() {

        for (TextView label : errorLabels) {
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    /**
     * Created on first use, because validation and click handlers may run before anything else
     * needs it.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Both text callbacks clear the label's error, so any edit to the field removes its mark.
     */
    private void restoreErrorOnClick(EditText editText, final int textViewId) {
        editText.addTextChangedListener(new TextWatcher() {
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
        });
    }

    private void restoreErrorLabels() {

        // Only displacement and odometer get text watchers. The power, phone and VIN labels clear
        // only on the next validation.
        restoreErrorOnClick(csmCmc, R.id.csm_cmc_label);
        restoreErrorOnClick(csmKmBord, R.id.csm_km_bord_label);
        // Tapping a picker clears its label's error before a value is chosen.
        spFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(tvFuel.getId());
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

    /**
     * Copies the validated form into the shared CSMDataStore for the summary screen. The numeric
     * fields are parsed here, so they rely on validData's non-empty checks.
     */
    private void saveData() {
        // The request type id is fixed at 2 for this screen.
        CSMDataStore.getInstance().tip_cerere_id = 2;
        CSMDataStore.getInstance().tip_cerere = repairsName;
        CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
        CSMDataStore.getInstance().oras = (CSMCity) csmDistrict.getValue();
        CSMDataStore.getInstance().km = Long.parseLong(((TextView) bindingHelper.getViewById(R.id.csm_km_bord)).getText().toString());
        CSMDataStore.getInstance().cmc = Integer.parseInt(((EditText) bindingHelper.getViewById(R.id.csm_cmc)).getText().toString());
        CSMDataStore.getInstance().kw = Integer.parseInt(csmKW.getText().toString());
        CSMDataStore.getInstance().vin = csmVIN.getText().toString();
        CSMDataStore.getInstance().fuel = RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId();
        CSMDataStore.getInstance().phone = ((TextView) bindingHelper.getViewById(R.id.csm_tel)).getText().toString();
        CSMDataStore.getInstance().descriere = extraDetails;
        CSMDataStore.getInstance().attach_service_history = attachServiceHistoryCheckbox;
        // The car lookup is guarded: if no car is chosen or the lookup throws, a message is shown
        // and saving continues without setting the store's vehicle.
        if (editedCerere == null) {
            try {
                CSMDataStore.getInstance().masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
            } catch (Exception e) {
                Logger.e(e);
                Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
            }
        }
        // The store's photo list is replaced only when photos were chosen. With none, whatever
        // list the store already held stays.
        if (!pictureList.isEmpty()) {
            if (CSMDataStore.getInstance().pictureList == null) {
                CSMDataStore.getInstance().pictureList = new ArrayList<>();
            }
            CSMDataStore.getInstance().pictureList.clear();
            CSMDataStore.getInstance().pictureList.addAll(pictureList);
        }
    }
}
