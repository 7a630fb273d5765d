/*
 * Collects vehicle details for an RCA order. It fills its inputs from a stored Masina, loads
 * leasing companies and vehicle categories from the API, and chains the brand and then model
 * lookups through propertyChanged as a category and then a brand are chosen. On continue, the text
 * and option checks collect labels into one shared errorLabels list. It then either highlights
 * those labels or stores an RCAOrderParams in DataStore and opens the owner screen. The flag
 * activityStartIsComplete keeps value changes made before init ends from starting lookups, and
 * retrievingBrands and retrievingModels mark a preselection made from the stored car.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.NameIDTouple;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.model.TvEtTuple;
import net.zenvevik.android.solleno.model.TvSpTuple;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.usercontrols.RegistrationNumberInput;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.LeasingCompany;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._rca_car_info)
public class RCACarInfoActivity extends ActivityBaseWhite
{
    /**
     * Row holding the leasing company picker, shown only while inLeasing is checked.
     */
    @ViewById(R.id.RCACarInfo_llLeasing)
    protected LinearLayout llLeasing;
    @ViewById(R.id.RCACarInfo_llRegistrationNo)
    protected LinearLayout llRegistrationNo;
    /**
     * When checked, a leasing company must be picked, and saveData copies its details into the
     * order.
     */
    @ViewById(R.id.RCACarInfo_Leasing)
    protected CheckBox inLeasing;
    /**
     * When checked, the registration number row is visible, its value must pass
     * RegistrationNumberInput.isValid, and saveData sends the number with whitespace removed.
     */
    @ViewById(R.id.RCACarInfo_notRegistered)
    protected CheckBox vehicleRegistered;
    /**
     * Passed in the launch intent. A positive id loads that car from DBMasina, while 0 falls back
     * to the current car. It is also passed on unchanged as carID to the owner screen.
     */
    @Extra
    protected long masinaID = 0;
    /**
     * Built from scratch by each saveData call and then handed over through DataStore.
     */
    RCAOrderParams rcaOrderParams;
    private Masina masina;
    /**
     * Label and input pairs whose inputs must not be empty, filled by getItemLists after the views
     * exist.
     */
    List<TvEtTuple> tvEtList;
    /**
     * Option inputs that must have a value, paired with their labels; getItemLists adds only the
     * fuel input.
     */
    List<TvSpTuple> tvSpList;
    /**
     * Labels to show in error. It is replaced on each continue and each brand-click error, and the
     * model click listener appends to whatever list is current.
     */
    List<TextView> errorLabels;
    @ViewById(R.id.et_rca_cylinder_capacity)
    protected EditText etCylinderCapacity;
    @ViewById(R.id.et_rca_chassis)
    protected EditText etChassis;
    @ViewById(R.id.et_rca_power)
    protected EditText etPower;
    @ViewById(R.id.et_weight)
    protected EditText etWeight;
    @ViewById(R.id.et_registrationNo)
    protected RegistrationNumberInput etRegistrationNo;
    @ViewById(R.id.et_seats_no)
    protected EditText etSeats;
    @ViewById(R.id.et_rca_civ)
    protected EditText etCiv;
    /**
     * Found and given content in wrapToView; brand and model stay disabled until their lists
     * arrive from the API.
     */
    protected OptionInput<Integer> spProductionYear;
    protected OptionInput<String> spBrand, spModel;
    protected OptionInput<LeasingCompany> spLeasing;
    protected EnumOptionInput<VehicleFuel> spFuel;
    private OptionInput<NameIDTouple> spVehicleType;
    List<NameIDTouple> vehicleCategories;
    List<LeasingCompany> leasingCompanies;
    List<String> brands;
    List<String> models;
    /**
     * activityStartIsComplete turns true as the last step of init. The two retrieving flags are
     * set while the brand or model list response selects the stored car's value.
     */
    private boolean activityStartIsComplete = false, retrievingBrands = false, retrievingModels = false;
    /**
     * Created lazily by getErrorUtils.
     */
    private Utils.Errors errorUtils;

    /**
     * True when the model list came back empty or "Alt model" was chosen; the model then comes
     * from the free-text field below, which becomes required.
     */
    boolean  emptyModelsList = false;
    @ViewById(R.id.RCACarInfo_etaddNewModel)
    protected EditText addNewModel_IfEmptyModelsList;
    /**
     * Finds the VehicleFuel whose fuel id equals the stored fuel by scanning every enum value. It
     * returns null when there is no vehicle info, the stored fuel is negative, or no id matches,
     * so 0 can still match.
     */
    @AttachInputValue(R.id.sp_rca_fuel)
    public Object getFuelType()
    {
        if (masina.vehicle_info != null && masina.vehicle_info.fuel > -1)
        {
            for (int i = 0; i < VehicleFuel.values().length; i++)
            {
                if (VehicleFuel.values()[i].getFuelId() == masina.vehicle_info.fuel)
                {
                    return VehicleFuel.values()[i];
                }
            }
        }
        return null;
    }

    /**
     * Zero or negative capacity counts as unknown and gives an empty field. For example, 1390
     * becomes "1390".
     */
    @AttachText(R.id.et_rca_cylinder_capacity)
    public String getCylinderCapacity()
    {
        return (masina.vehicle_info != null && masina.vehicle_info.engine_capacity > 0) ? masina.vehicle_info.engine_capacity + "" : "";
    }

    /**
     * As with the capacity field, power of 0 or less gives an empty field.
     */
    @AttachText(R.id.et_rca_power)
    public String getPower()
    {
        return (masina.vehicle_info != null && masina.vehicle_info.power > 0) ? masina.vehicle_info.power + "" : "";
    }

    @AttachInputValue(R.id.et_registrationNo)
    public Object getRegistrationNumber()
    {
        return masina.registration_number;
    }

    /**
     * Gives an empty string when there is no vehicle info or no chassis, so the field is never
     * bound to null.
     */
    @AttachText(R.id.et_rca_chassis)
    public String getChassis()
    {
        return masina.vehicle_info != null && masina.vehicle_info.chassis != null ? masina.vehicle_info.chassis : "";
    }

    /**
     * When opened from a push notification, marks the matching stored notification entry as
     * viewed, using 0 as the entry id if push_entry is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.getIntent().getBooleanExtra("pushnotification", false))
        {
            DBNotifications dbNotifications = new DBNotifications();
            dbNotifications.setViewed(this.getIntent().getLongExtra("push_entry", 0));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.d("onResume().intent: " + SolleNoActivity.intent);
        // A pending push intent stored on SolleNoActivity is started once and then cleared, so a
        // later resume does not start it again. The notification numbered notificationId - 1 is
        // cancelled with it.
        if (SolleNoActivity.intent != null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
            if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
                Logger.e("START onCreate().createNotification");
                startActivity(SolleNoActivity.intent);
                SolleNoActivity.intent = null;
                NotificationManager mNotifyMgr = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(SollenoApplication.notificationId-1);
                Logger.e("END onCreate().createNotification");
            }
        }
    }
    /**
     * Runs once the views are bound. It must set masina to a non-null object before wrapToView,
     * which reads masina.manufacture_year. The category callback also reads masina.type when its
     * response arrives.
     */
    @AfterViews
    protected void init()
    {
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        // The back button is optional in the layout; when present it shows the home icon.
        if(back_btn != null){
            back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        }

        // These API requests start here, and their callbacks fill the leasing and category
        // pickers. The category callback can preselect a category, and once init has finished that
        // selection goes through propertyChanged and requests the brands.
        this.getLeasingCompanies();
        this.getVehicleCategories();
        this.errorLabels = new ArrayList<>();
        this.setTitle("RCA: Detalii autovehicul");
        DBMasina dbMasina = new DBMasina();
        // Chooses the car in this order: stored car by id, then the current car, then a new empty
        // Masina, so later code can read its fields without a null check.
        if (masinaID > 0)
        {
            masina = dbMasina.get(masinaID);
        }
        else
        {
            masina = SollenoApplication.getCurrentCar(this);
        }
        if (masina == null)
        {
            masina = new Masina();
        }
        this.attachData();
        this.wrapToView();
        // Must follow wrapToView, because tvSpList pairs the fuel label with spFuel, which
        // wrapToView assigns.
        this.getItemLists();
        // Set last so that propertyChanged starts no brand or model lookup while setup is still
        // assigning values.
        this.activityStartIsComplete = true;
    }

    /**
     * Clears the labels marked by the previous attempt before starting a new list, so fixed fields
     * lose their error style.
     */
    @Click(R.id.RCACarInfo_continue)
    public void gotoRCAOwnerInfo()
    {
        clearLabels();
        errorLabels = new ArrayList<>();

        // Both checks run before the test below, so every missing or invalid field is collected in
        // one pass rather than stopping at the first failure.
        boolean isEditTextValid, areSpinnersSet;
        isEditTextValid = CheckIfEditTextInputsAreValid();
        areSpinnersSet = CheckIfSpinnersAreSet();

        //eveniment uilistener analytics
        analyticsUtils.trackUiAction("rovinieta_continue_confirm");

        // Continues only after init has finished. The order is saved to DataStore before the next
        // screen starts, because that screen reads it from there.
        if (isEditTextValid && areSpinnersSet && activityStartIsComplete)
        {
            saveData();
            RCAOwnerInfoActivity_.intent(this).carID(masinaID).start();
        }
        else
            showError();
    }

    /**
     * Shows a dialog telling the user where the CIV series appears on the registration document;
     * Ok only closes it.
     */
    @Click(R.id.RCACarInfo_civInfo)
    public void civInfoClicked(){
        AlertDialog.Builder ab=new AlertDialog.Builder(getContext());
        ab.setTitle("Serie CIV")
                .setMessage("Seria CIV o gasiti la pozitia 4 in talonul vechi sau pozitia X in taloanele noi")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        ab.show();
    }

    /**
     * Uses errorLabels as it is before the caller replaces it.
     */
    private void clearLabels() {
        for (TextView tv : errorLabels){
            getErrorUtils().restoreFromError(tv);
        }
    }

    /**
     * Marks every collected label as in error and shows one toast. For each label it also scrolls
     * to the first label, 10 pixels above its top, so the view always ends on the first error.
     */
    private void showError() {
        for (TextView label : errorLabels)
        {
            getErrorUtils().setInError(label);
            if (errorLabels.get(0) != null)
            {
                errorLabels.get(0).setFocusable(true);
                ((ScrollView) findViewById(R.id.rca_car_info_sv)).smoothScrollTo(1, Utils.getTopToScrollView(errorLabels.get(0)) - 10);
            }
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Six inputs are checked for emptiness. Each watched input clears its own label as soon as the
     * user types. The registration number and new-model fields are also watched, although their
     * checks are made separately in CheckIfEditTextInputsAreValid.
     */
    private void getItemLists() {
        tvEtList = new ArrayList<>();
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_rca_cylinder_capacity), etCylinderCapacity));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_rca_power), etPower));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_seats_no), etSeats));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_weight), etWeight));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_rca_chassis), etChassis));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_rca_civ),etCiv));

        restoreErrorOnClick(etCylinderCapacity, R.id.tv_rca_cylinder_capacity);
        restoreErrorOnClick(etPower, R.id.tv_rca_power);
        restoreErrorOnClick(etSeats, R.id.tv_seats_no);
        restoreErrorOnClick(etWeight, R.id.tv_weight);
        restoreErrorOnClick(etRegistrationNo, R.id.tv_registrationNo);
        restoreErrorOnClick(etChassis, R.id.tv_rca_chassis);
        restoreErrorOnClick(etCiv, R.id.tv_rca_civ);
        restoreErrorOnClick(addNewModel_IfEmptyModelsList, R.id.RCACarInfo_tvaddNewModel);

        tvSpList = new ArrayList<>();
        tvSpList.add(new TvSpTuple((TextView) findViewById(R.id.tv_rca_fuel), spFuel));
    }

    /**
     * Despite the name, it reacts to typing, not clicks. The label is restored both while and
     * after the text changes.
     */
    private void restoreErrorOnClick(final EditText editText, final int textViewId){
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

    /**
     * Reloads masina from DBMasina by masinaID, which gives null when nothing is stored under that
     * id.
     */
    private void loadData()
    {
        DBMasina dbMasina = new DBMasina();
        masina = dbMasina.get(masinaID);
    }

    private void wrapToView() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 3);
        cal.add(Calendar.MONTH, 1);
        Calendar validity = Calendar.getInstance();
        validity.add(Calendar.MONTH, 11);

        // Brand and model stay disabled until getAutoBrands and getAutoModels enable them, so a
        // model cannot be chosen before a brand list exists.
        spBrand = (OptionInput<String>) findViewById(R.id.sp_brand);
        spModel = (OptionInput<String>) findViewById(R.id.sp_model);
        spBrand.setClickable(false);
        spBrand.setEnabled(false);
        spModel.setClickable(false);
        spModel.setEnabled(false);

        spLeasing = (OptionInput<LeasingCompany>) findViewById(R.id.sp_leasing);

        spFuel = (EnumOptionInput<VehicleFuel>) findViewById(R.id.sp_rca_fuel);
        spFuel.setContent(VehicleFuel.class, VehicleFuel.values());

        spVehicleType = (OptionInput<NameIDTouple>) findViewById(R.id.sp_rca_vehicleType);
        // Touching the category picker clears its own error label.
        spVehicleType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                restoreFromError(R.id.tv_rca_vehicleType);
            }
        });
        // The activity listens to category, brand and model changes through propertyChanged, which
        // drives the lookup chain.
        spVehicleType.addListener(this);
        // Touching brand with no category selected replaces errorLabels with just the category
        // label and shows it, pointing the user to the first step.
        this.spBrand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                restoreFromError(R.id.tv_brand);
                if (spVehicleType.getValue() == null)
                {
                    errorLabels = new ArrayList<>();
                    errorLabels.add((TextView) findViewById(R.id.tv_rca_vehicleType));
                    showError();
                }
            }
        });

        this.spBrand.addListener(this);

        // Only toggles visibility. Whether a leasing company is required is decided in
        // CheckIfSpinnersAreSet from the checkbox state.
        this.inLeasing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (b)
                {
                    llLeasing.setVisibility(View.VISIBLE);
                }
                else
                {
                    llLeasing.setVisibility(View.GONE);
                }
            }
        });

        this.vehicleRegistered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (b)
                {
                    llRegistrationNo.setVisibility(View.VISIBLE);
                }
                else
                {
                    llRegistrationNo.setVisibility(View.GONE);
                }
            }
        });

        // Touching model flags whichever of category and brand is still unset, appending to the
        // current errorLabels.
        spModel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                restoreFromError(R.id.tv_model);
                boolean err = false;
                if (spVehicleType.getValue() == null)
                {
                    errorLabels.add((TextView) findViewById(R.id.tv_rca_vehicleType));
                    err = true;
                }
                if (spBrand.getValue() == null)
                {
                    errorLabels.add((TextView) findViewById(R.id.tv_brand));
                    err = true;
                }
                if (err)
                    showError();
            }
        });

        spModel.addListener(this);

        spProductionYear = (OptionInput<Integer>) findViewById(R.id.sp_productionYear);
        cal = Calendar.getInstance();
        // Holds one entry per year from 1930 to the current year Y, so its length is Y + 1 - 1930,
        // and year i sits at index i - 1930.
        Integer[] anFabricatie = new Integer[cal.get(Calendar.YEAR) + 1 - 1930];
        for(int i = 1930; i <= cal.get(Calendar.YEAR); i++)
            anFabricatie[i - 1930] = i;
        // Sorts newest first by subtraction, which cannot overflow for year values.
        spProductionYear.setComparator(new Comparator<Integer>()
        {
            @Override
            public int compare(Integer int1, Integer int2)
            {
                // newest year first
                return int2 - int1;
            }
        });
        spProductionYear.setContent(anFabricatie);
        // A stored year of 0 means unknown, and the picker is then left without a value.
        if(masina.manufacture_year != 0)
            spProductionYear.setValue(masina.manufacture_year);
    }

    /**
     * Asks the API for the brands of one category and rebuilds the brand list. If the stored car's
     * type maps through computeVehicleType to the selected category and its brand matches ignoring
     * case and outer spaces, that brand is selected. The request for its models is delayed until
     * the progress dialog closes.
     */
    private void getAutoBrands(int category_id) {
        showProgress(getResources().getString(R.string.loading_text));
        final SollenoApi api = new SollenoApi(this);
        brands = new ArrayList<String>();
        api.getAutoBrands(category_id, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if(data!=null) {
                        JSONArray array = new JSONArray(data);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // Entries whose BrandName reads as the text "null" are skipped.
                            if (!"null".equals(array.getJSONObject(i).getString("BrandName"))) {
                                final String autoBrand = array.getJSONObject(i).getString("BrandName");
                                brands.add(autoBrand);
                                if (masina.brand_name != null && masina.type != null) {
                                    if (computeVehicleType(masina.type.toString()).equalsIgnoreCase(spVehicleType.getValue().toString()) && masina.brand_name.trim().equalsIgnoreCase(autoBrand.trim())) {
                                        // Set before setValue so that propertyChanged's brand
                                        // branch, which requires !retrievingBrands, skips its own
                                        // model request. This leaves exactly one request, made in
                                        // the hide action below.
                                        retrievingBrands = true;
                                        spBrand.setValue(autoBrand);
                                    }
                                }
                            }
                        }
                        // Runs only when the response held data, so a JSON error leaves the picker
                        // with its previous content.
                        refreshBrandList();
                    }
                } catch (JSONException exception) {
                    Logger.e(exception);
                }
                // The model picker is disabled again until the new brand's models load. The flag
                // is reset after it has been used.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        spModel.setClickable(false);
                        spModel.setEnabled(false);
                        spBrand.setClickable(true);
                        spBrand.setEnabled(true);
                        if (retrievingBrands) {
                            getAutoModels(spVehicleType.getValue().id, spBrand.getValue());
                            retrievingBrands = false;
                        }
                    }
                });

            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCACarInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Asks the API for the models of a category and brand and rebuilds the model list. Models are
     * read from the BrandName key of each entry. The stored car's model is selected when its type
     * maps to the selected category and both brand and model match ignoring case.
     */
    private void getAutoModels(int category_id, final String autoBrand) {
        showProgress(getResources().getString(R.string.loading_text));
        final SollenoApi api = new SollenoApi(this);
        models = new ArrayList<String>();
        api.getAutoModels(category_id, autoBrand, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if(data!=null) {
                        JSONArray array = new JSONArray(data);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            String autoModel = array.getJSONObject(i).getString("BrandName");
                            // Model names equal to "null", ignoring case, are left out of the list
                            // but still compared with the stored model below.
                            if(!autoModel.equalsIgnoreCase("null"))
                                models.add(autoModel);
                            if (masina.model_name != null && masina.type != null) {
                                if (computeVehicleType(masina.type.toString()).equalsIgnoreCase(spVehicleType.getValue().toString())) {
                                    if (masina.brand_name.equalsIgnoreCase(spBrand.getValue()) && masina.model_name.equalsIgnoreCase(autoModel)) {
                                        retrievingModels = true;
                                        spModel.setValue(autoModel);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException exception) {
                    Logger.e(exception);
                }
                // refreshModelList decides whether the picker stays enabled or switches to
                // free-text entry, so it must run after the list is filled.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        spModel.setClickable(true);
                        spModel.setEnabled(true);
                        refreshModelList();
                        if (retrievingModels) {
                            retrievingModels = false;
                        }
                    }
                });
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCACarInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Loads the leasing companies and sorts them by LeasingCompany's natural order before giving
     * them to the picker. A JSON error in any entry ends parsing and leaves the picker unchanged.
     */
    private void getLeasingCompanies(){
        showProgress(getResources().getString(R.string.loading_text));
        SollenoApi api = new SollenoApi(this);
        leasingCompanies = new ArrayList<LeasingCompany>();
        api.getLeasingCompanies(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if(data!=null) {
                        JSONArray array = new JSONArray(data);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            LeasingCompany leasingCompany = parseLeasingCompanyFromJson(array.getJSONObject(i));
                            leasingCompanies.add(leasingCompany);
                        }
                        Collections.sort(leasingCompanies);
                        refreshLeasingCompaniesList();
                    }
                } catch (JSONException exception) {
                    Logger.e(exception);
                }
                hideProgress();
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCACarInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Loads the vehicle categories and preselects one from the stored car's type. An exact name
     * match is used, or Motocicleta maps to Moto, Autobuz to Transport Persoane and Camion to
     * Autocamion. With no stored type, Autoturism is chosen. setValue runs for each match, so a
     * later match in the response replaces an earlier one.
     */
    private void getVehicleCategories(){
        showProgress(getResources().getString(R.string.loading_text));
        SollenoApi api = new SollenoApi(this);
        vehicleCategories = new ArrayList<NameIDTouple>();
        api.getVehicleCategories(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if(data!=null) {
                        JSONArray array = new JSONArray(data);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            NameIDTouple rcaVehicleCategory = parseRCAVehicleCategoryFromJson(array.getJSONObject(i));
                            vehicleCategories.add(rcaVehicleCategory);
                            if(masina.type != null) {
                                if (masina.type.toString().equalsIgnoreCase(rcaVehicleCategory.toString())) {
                                    spVehicleType.setValue(rcaVehicleCategory);
                                }
                                if (masina.type.toString().equalsIgnoreCase("Motocicleta") && rcaVehicleCategory.toString().equalsIgnoreCase("Moto")) {
                                    spVehicleType.setValue(rcaVehicleCategory);
                                }
                                if (masina.type.toString().equalsIgnoreCase("Autobuz") && rcaVehicleCategory.toString().equalsIgnoreCase("Transport Persoane")) {
                                    spVehicleType.setValue(rcaVehicleCategory);
                                }
                                if (masina.type.toString().equalsIgnoreCase("Camion") && rcaVehicleCategory.toString().equalsIgnoreCase("Autocamion")) {
                                    spVehicleType.setValue(rcaVehicleCategory);
                                }
                            }else {
                                if (rcaVehicleCategory.toString().equalsIgnoreCase("Autoturism")) {
                                    spVehicleType.setValue(rcaVehicleCategory);
                                }
                            }

                        }
                        refreshVehicleCategoryList();
                    }
                } catch (JSONException exception) {
                    Logger.e(exception);
                }

                // Brand stays disabled after the categories load. It is enabled only when
                // getAutoBrands finishes for the selected category.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        spBrand.setClickable(false);
                        spBrand.setEnabled(false);
                    }
                });

            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCACarInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Maps a stored vehicle type to a category name, ignoring case and outer spaces. For example,
     * " camion " gives "Autocamion", and any type not listed, including "Autoturism" itself, gives
     * "Autoturism".
     */
    private String computeVehicleType(String vehicleType){
        return vehicleType.toString().trim().equalsIgnoreCase("Motocicleta".trim()) ? "Moto" : vehicleType.toString().trim().equalsIgnoreCase("Autobuz".trim()) ? "Transport Persoane" : vehicleType.toString().trim().equalsIgnoreCase("Camion".trim()) ? "Autocamion" : "Autoturism";
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException and ends the whole
     * parsing loop in getLeasingCompanies.
     */
    private LeasingCompany parseLeasingCompanyFromJson(JSONObject object) throws JSONException{
        LeasingCompany leasingCompany = new LeasingCompany();
        leasingCompany.companyName = object.getString("CompanyName");
        leasingCompany.cui = object.getString("Cui");
        leasingCompany.street = object.getString("Street");
        leasingCompany.streetNo = object.getString("StreetNo");
        leasingCompany.cityId = object.getString("CityId");
        leasingCompany.districtId = object.getString("DistrictId");
        return leasingCompany;
    }

    /**
     * CategoryCode becomes the id sent with the brand and model requests, and CategoryName becomes
     * the text matched against the stored car's type.
     */
    private NameIDTouple parseRCAVehicleCategoryFromJson(JSONObject object) throws JSONException{
        NameIDTouple rcaVehicleCategory = new NameIDTouple();
        rcaVehicleCategory.name = object.getString("CategoryName");
        rcaVehicleCategory.id = object.getInt("CategoryCode");
        return rcaVehicleCategory;
    }

    public void refreshLeasingCompaniesList() {
        spLeasing.setContent(leasingCompanies.toArray(new LeasingCompany[leasingCompanies.size()]));
    }

    public void refreshVehicleCategoryList() {
        spVehicleType.setContent(vehicleCategories.toArray(new NameIDTouple[vehicleCategories.size()]));
    }

    public void refreshBrandList() {
        spBrand.setContent(brands.toArray(new String[brands.size()]));
    }

    /**
     * Makes sure the list offers "Alt model" for a model the server does not list. For example,
     * ["Golf", "Passat"] becomes ["Golf", "Passat", "Alt model"], with emptyModelsList false. An
     * empty list instead selects "Alt model", disables the picker and shows the free-text row.
     */
    public void refreshModelList() {
        if(models.size()!=0) {
            // Counts entries containing "Alt model" anywhere in their text. The entry is appended
            // only when the count is zero, so repeated refreshes never add it twice.
            int add_model_if_nt_contained = 0;
            for (String model : models) {
                if (model.contains("Alt model"))
                    add_model_if_nt_contained++;
            }
            if(add_model_if_nt_contained==0)
                models.add("Alt model");
            spModel.setContent(models.toArray(new String[models.size()]));
            spModel.setClickable(true);
            spModel.setEnabled(true);
            // A list holding only one entry after the append leaves emptyModelsList unchanged.
            if(models.size()>1){
                emptyModelsList =false;
            }
        }else{
                emptyModelsList =true;
                spModel.setValue("Alt model");
                spModel.setClickable(false);
                spModel.setEnabled(false);
                ((LinearLayout)findViewById(R.id.RCACarInfo_lladdNewModel)).setVisibility(View.VISIBLE);
        }

    }

    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }


    /**
     * Builds the order from the inputs and stores it in the DataStore singleton. It assumes the
     * validation in gotoRCAOwnerInfo has passed, so category, brand, fuel and year have values,
     * and a leasing company is picked whenever inLeasing is checked.
     */
    private void saveData(){
        this.rcaOrderParams = new RCAOrderParams();
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.DateFormat2));

        // Category id and year are sent as text, for example id 3 becomes "3".
        rcaOrderParams.category_id = spVehicleType.getValue().getId() + "";
        rcaOrderParams.category = spVehicleType.getValue().toString();
        if(!inLeasing.isChecked()){
            this.rcaOrderParams.isLeasing = "FALSE";
        }else{
            LeasingCompany leasingCompany = spLeasing.getValue();
            this.rcaOrderParams.isLeasing = "TRUE";
            this.rcaOrderParams.leasingCompany_name = leasingCompany.companyName;
            this.rcaOrderParams.leasingCompany_cui = leasingCompany.cui;
            this.rcaOrderParams.leasingCompany_district_id = leasingCompany.districtId ;
            this.rcaOrderParams.leasingCompany_locality_id = leasingCompany.cityId ;
            this.rcaOrderParams.leasingCompany_street = leasingCompany.street;
            this.rcaOrderParams.leasingCompany_streetNo = leasingCompany.streetNo;
        }

        this.rcaOrderParams.productionYear = "" + String.valueOf(this.spProductionYear.getValue());
        this.rcaOrderParams.brand = spBrand.getValue().toString();
        // With emptyModelsList set, the typed model name is used instead of the "Alt model" picker
        // value.
        if(!emptyModelsList)
            this.rcaOrderParams.model = spModel.getValue().toString();
        else
            this.rcaOrderParams.model = addNewModel_IfEmptyModelsList.getText().toString();
        this.rcaOrderParams.fuel_type = spFuel.getValue().toString();
        this.rcaOrderParams.cylindricalCapacity = this.etCylinderCapacity.getText().toString();
        this.rcaOrderParams.powerKw = this.etPower.getText().toString();
        this.rcaOrderParams.seatsNr = this.etSeats.getText().toString();
        this.rcaOrderParams.maxWeight = this.etWeight.getText().toString();
        this.rcaOrderParams.civ = this.etCiv.getText().toString();
        // The registration number has all whitespace removed, so "B 55 ABC" becomes "B55ABC". When
        // the row is not used, the text "neinmatriculat" is sent as the number.
        if(vehicleRegistered.isChecked()){
            rcaOrderParams.registered = "inmatriculat";
            rcaOrderParams.registrationNr = this.etRegistrationNo.getText().toString().replaceAll("\\s+","");
        } else{
            rcaOrderParams.registered = "inmatriculat";
            rcaOrderParams.registrationNr ="neinmatriculat";
        }

        rcaOrderParams.chassisNr = this.etChassis.getText().toString();

        DataStore.getInstance().rcaOrderParams = rcaOrderParams;
    }

    /**
     * Appends one label per failed rule, sometimes the same label twice, to the list created in
     * gotoRCAOwnerInfo. It returns true only when the list is still empty.
     */
    private boolean CheckIfEditTextInputsAreValid(){
        for(TvEtTuple tvEt : this.tvEtList) {
            if (tvEt.et.getText().toString().equalsIgnoreCase(""))
                errorLabels.add(tvEt.tv);
        }

        // Capacity needs at least two characters and must be at most 100000, so "9" fails, while
        // "1390" passes.
        String cylinder_capacity = ((TextView)findViewById(R.id.et_rca_cylinder_capacity)).getText().toString();

        if(cylinder_capacity!=null){
            if(cylinder_capacity.length()<2)
                errorLabels.add((TextView)     findViewById(R.id.tv_rca_cylinder_capacity));
            else if(Integer.parseInt(cylinder_capacity)>100000)
                errorLabels.add((TextView)     findViewById(R.id.tv_rca_cylinder_capacity));
        }

        String power = ((TextView)findViewById(R.id.et_rca_power)).getText().toString();

        // Power must be two or three characters long, which allows values from 10 to 999.
        if(power.length()<2 ||power.length()>3)
            errorLabels.add((TextView) findViewById(R.id.tv_rca_power));

        String max_weight = ((TextView)findViewById(R.id.et_weight)).getText().toString();

        // Weight needs at least two characters and must be at most 44000.
        if(max_weight!=null){
            if(max_weight.length()<2)
                errorLabels.add((TextView)     findViewById(R.id.tv_weight));
            else if(Integer.parseInt(max_weight)>44000)
                errorLabels.add((TextView)     findViewById(R.id.tv_weight));
        }

        // chassis number must be exactly 17 characters, none of them O or I
        if(!((TextView)findViewById(R.id.et_rca_chassis)).getText().toString().toLowerCase().matches("[^oi]{17}"))
            errorLabels.add((TextView)findViewById(R.id.tv_rca_chassis));
        // RegistrationNumberInput applies its own format check, and only when the registration row
        // is in use.
        if(vehicleRegistered.isChecked())
            if(!etRegistrationNo.isValid())
                errorLabels.add((TextView) findViewById(R.id.tv_registrationNo));
        // The typed model is required only while the model comes from free text.
        if(emptyModelsList && addNewModel_IfEmptyModelsList.getText().toString().length() ==0)
            errorLabels.add((TextView) findViewById(R.id.RCACarInfo_tvaddNewModel));
        // CIV must be 7 or 8 characters: one letter followed by 6 or 7 digits. "C123456" passes;
        // "C12345" fails the length check, and "12345678" fails the pattern.
        if(this.etCiv.getText().length()>=7 && this.etCiv.getText().length()<=8){
            String patternStr = "([a-zA-Z])(\\d{6,7})";
            if(!etCiv.getText().toString().matches(patternStr))
                errorLabels.add((TextView) findViewById(R.id.tv_rca_civ));
        }else
            errorLabels.add((TextView) findViewById(R.id.tv_rca_civ));

        // Seats must be present and between 1 and 99. An empty field adds the label here as well
        // as in the emptiness loop.
        if(etSeats.getText().toString()!=null){
            if(etSeats.getText().length()>0){
                if(Integer.parseInt(etSeats.getText().toString())<1 || Integer.parseInt(etSeats.getText().toString()) > 99)
                    errorLabels.add((TextView) findViewById(R.id.tv_seats_no));
            }else{
                errorLabels.add((TextView) findViewById(R.id.tv_seats_no));
            }

        }


        return errorLabels.size() == 0 ? true : false;
    }

    /**
     * Runs after the text check on the same errorLabels, so its result is false whenever any label
     * was collected by either check.
     */
    private boolean CheckIfSpinnersAreSet(){
        for(TvSpTuple tvSp : this.tvSpList) {
            if (tvSp.sp.getValue() == null)
                errorLabels.add(tvSp.tv);
        }
        if(inLeasing.isChecked() && spLeasing.getValue() == null){
            errorLabels.add((TextView)findViewById(R.id.tv_leasing));
        }

        if(spVehicleType.getValue() == null)
            errorLabels.add((TextView)findViewById(R.id.tv_rca_vehicleType));

        if(spBrand == null)
            errorLabels.add((TextView)findViewById(R.id.tv_brand));
        // Brand counts as unset when its value is the empty string that propertyChanged assigns on
        // a category change, but only once a category is chosen.
        if((spBrand == null||(spBrand!=null && spBrand.getValue() != null && spBrand.getValue().equalsIgnoreCase(""))) && spVehicleType.getValue() != null)
            errorLabels.add((TextView)findViewById(R.id.tv_brand));

        // Model is required only while the picker, not the free-text field, supplies it.
        if(!emptyModelsList && (spModel == null||spModel.getValue()==null||spModel.getValue().toString().length()==0))
            errorLabels.add((TextView) findViewById(R.id.tv_model));

        if(spProductionYear.getValue() == null)
            errorLabels.add((TextView)findViewById(R.id.tv_productionYear));

        return errorLabels.size() > 0 ? false : true;
    }

    private Utils.Errors getErrorUtils() {
        if (errorUtils == null)
            errorUtils = new Utils.Errors(this);

        return errorUtils;
    }

    /**
     * Category changes clear brand and model and request new brands. Brand changes to a non-empty
     * value request models, unless a stored brand is being preselected. Model changes show the
     * free-text row for "Alt model" and hide it otherwise. Old and new values are compared by
     * reference, and nothing reacts until init has finished.
     */
    @Override
    public void propertyChanged(PropertyChange event)
    {
        super.propertyChanged(event);
        if (event.confirmIssuer(spVehicleType) && event.getOldValue() != event.getNewValue() && activityStartIsComplete)
        {
            // Setting brand and model to "" fires their own change events, but the non-empty
            // checks in the other branches stop those from requesting anything.
            spBrand.setValue("");
            brands = new ArrayList<String>();
            spModel.setValue("");
            models = new ArrayList<String>();
            getAutoBrands(spVehicleType.getValue().id);
        }
        else if (event.confirmIssuer(spBrand) && event.getOldValue() != event.getNewValue() && activityStartIsComplete && !spBrand.getValue().equalsIgnoreCase("") && !retrievingBrands)
        {
            spModel.setValue("");
            models = new ArrayList<String>();
            getAutoModels(spVehicleType.getValue().id, spBrand.getValue());
        }
        else if(event.confirmIssuer(spModel) && event.getOldValue() != event.getNewValue() && activityStartIsComplete && !spModel.getValue().equalsIgnoreCase("")){
            if(spModel.getValue().toString().trim().equalsIgnoreCase("Alt model".trim())) {
                emptyModelsList = true;
                ((LinearLayout)findViewById(R.id.RCACarInfo_lladdNewModel)).setVisibility(View.VISIBLE);
            }else {
                emptyModelsList = false;
                ((LinearLayout)findViewById(R.id.RCACarInfo_lladdNewModel)).setVisibility(View.GONE);
            }
        }
    }


    /**
     * On each window focus change, gaining or losing, clears the focused view and hides the soft
     * keyboard.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
            InputMethodManager input = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Fills the vehicle text inputs and fuel with fixed values. The chassis value has 17
     * characters with no o or i, so it passes the chassis pattern.
     */
    private void populateFields(){
        etCylinderCapacity.setText("1390");
        etPower.setText("100");
        etSeats.setText("6");
        etWeight.setText("2000");
        etCiv.setText("C12345678");
        etRegistrationNo.setText("B55FJF");
        etChassis.setText("194958gh596780543");
        spFuel.setValue(VehicleFuel.VEHICLE_FUEL_DIESEL);
    }

}
