/*
 * Shows a form that creates a new vehicle record (Masina) in the local database or edits an
 * existing one, along with its owner, usage, kilometre and photo data. init looks up and fills the
 * option inputs, then loads the car named by masinaID or starts an empty one. It fills blank owner
 * fields from the last saved car or the logged-in user, and the @Attach getters push the masina
 * values into the views through bindingHelper. A brand and model picked on another screen come
 * back through static integration flags, which onResume applies and then clears. Saving runs
 * validatedInput, then saveCar, then saveAdditionalData for existing cars; a lower kilometre
 * reading pauses on a confirmation dialog before the screen closes.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.storage.CampuriCautare;
import com.solleno.storage.CampuriPostareAnunt;
import com.solleno.storage.Selectii;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.MarcaActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.models.UsageInfo;
import net.zenvevik.android.solleno.database.v2.models.VehicleInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.Judete;
import net.zenvevik.android.solleno.model.constants.OwnerType;
import net.zenvevik.android.solleno.model.constants.UsageType;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.SelectCategoryActivity_;
import net.zenvevik.android.solleno.usercontrols.RegistrationNumberInput;
import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;

@EActivity(R.layout._add_car_activity)
public class AddCarActivity extends ActivityBaseWhite{

	static String LOG_TAG = "logAddCar";
	
	/**
	 * Looked up in wrapToView and handed only to the registration number input through
	 * setFocusThief.
	 */
	private View focusThief;

	@ViewById(R.id.etCarNumber)
	protected RegistrationNumberInput etNumber;
	
	/**
	 * Not injected: wrapToView looks it up, fills it with Masina.Type values and registers this
	 * activity as its listener, so its changes reach propertyChanged.
	 */
	private EnumOptionInput<Masina.Type> spVehicleType;

	@ViewById(R.id.et_carname)
	protected EditText etCarNickname;

	@ViewById(R.id.et_chassis_sno)
	protected EditText etChassis;

	@ViewById(R.id.et_cylinder_capacity)
        protected EditText etCylinderCapacity;

	@ViewById(R.id.et_power)
	protected EditText etPower;
	
	/**
	 * Filled in wrapToView with every year from 1974 to the current year, and given a comparator
	 * that puts later years first.
	 */
	private OptionInput<Integer> spManufactureYear;
	
	protected OptionInput<String> spColor;
	
	protected EnumOptionInput<VehicleFuel> spFuel;
	
	protected EnumOptionInput<OwnerType> spPersonType;
	
	protected EnumOptionInput<UsageType> spUsage;
	
	/**
	 * Raw-typed input whose content is set to the Judete values in wrapToView; its selection is
	 * read back as a Judete in saveAdditionalData.
	 */
	@ViewById(R.id.sp_county) 
	protected EnumOptionInput spCounty;
	
	@ViewById(R.id.di_proc_date)
	protected DateInput diProcDate;

	@ViewById(R.id.di_reg_date)
	protected DateInput diRegDate;
	
	/**
	 * In edit mode getKm makes this field non-focusable, so the reading can then change only
	 * through KilometersUpdateActivity, which onKmClick opens.
	 */
	@ViewById(R.id.et_km)
	protected EditText etKm;
	
	@ViewById(R.id.et_owner_name)
	protected EditText etOwnerName;
	
	@ViewById(R.id.et_owner_name)
	protected EditText owner_name;
	
	@ViewById(R.id.et_email)
	protected EditText etEmail;
	
	@ViewById(R.id.et_email)
	protected EditText email;
	
	@ViewById(R.id.et_phone)
	protected EditText etPhone;
	
	/**
	 * Set in init from masinaID: true when an existing car was loaded. It switches km handling,
	 * the reload in onResume and the follow-up screen in exitCurrentActivity.
	 */
	protected boolean onEditMode;

	/**
	 * activityStartIsComplete stays false until init has attached data, so propertyChanged ignores
	 * vehicle type changes made while the form is first set up. cleanForm is set after a delete so
	 * attachData and onResume skip relabelling brand and model.
	 */
	boolean activityStartIsComplete = false,
			cleanForm = false;
	
	/**
	 * fromCarService decides which screen opens after a new car is saved; addPhotosNow makes init
	 * start the photo flow at once.
	 */
	@Extra
	boolean fromCarService = false,
			addPhotosNow = false;

	/**
	 * 0 means a new car. saveCar replaces it with the id returned by the insert, so later saves
	 * update that row instead of adding another.
	 */
	@Extra
	protected long masinaID = 0;
	
	private Masina masina;

	/**
	 * Filled from the form in saveAdditionalData and then assigned to masina, so the owner and
	 * usage objects loaded from the database are replaced on save, not merged.
	 */
	OwnerInfo ownerInfo = new OwnerInfo();
	UsageInfo usageInfo= new UsageInfo();
	
	/**
	 * Set when photos come back from the selector. onActivityResult runs before onResume, so the
	 * loadData called from onResume sees the flag, keeps the chosen pictures instead of reloading
	 * them from the database, and clears it.
	 */
	private boolean isFromActivityResult = false;
	/**
	 * True while the kilometre conflict dialog waits for an answer; exitCurrentActivity checks it
	 * so the screen is not finished under the dialog.
	 */
	private boolean kmConflictPending = false;
	/**
	 * After a photo selection the first entry is the main photo and the rest follow; empty strings
	 * are filtered out wherever the list is shown or saved.
	 */
	private List<String> pictureList = new ArrayList<String>();
	
	/**
	 * Text getters return an empty string instead of null so the bound field simply shows blank
	 * when the value is missing.
	 */
	@AttachText(R.id.et_carname)
        public String getCarName()
        {
                return this.masina.name != null ? this.masina.name : "";
	}
	
	@AttachText(R.id.et_chassis_sno)
	public String getChassis(){
		return this.masina.vehicle_info != null && this.masina.vehicle_info.chassis != null ? this.masina.vehicle_info.chassis : "";
	}
	
	/**
	 * A capacity of 0 or below counts as unset and is shown as an empty field rather than "0";
	 * getPower uses the same rule.
	 */
	@AttachText(R.id.et_cylinder_capacity)
	public String getCylinderCapacity(){
		return this.masina.vehicle_info != null && this.masina.vehicle_info.engine_capacity > 0 ? this.masina.vehicle_info.engine_capacity + "": "";
	}
	
	@AttachText(R.id.et_power)
	public String getPower(){
		return this.masina.vehicle_info != null && this.masina.vehicle_info.power > 0 ? this.masina.vehicle_info.power + "": "";
	}
	
	/**
	 * Looks up the VehicleFuel whose id equals the stored fuel id. A stored -1, or an id that
	 * matches no constant, gives null, which leaves the fuel input unselected.
	 */
	@AttachInputValue(R.id.sp_fuel)
	public Object getFuelType(){
		if(this.masina.vehicle_info != null && this.masina.vehicle_info.fuel > -1){
			for(int i=0;i<VehicleFuel.values().length;i++){
				if(VehicleFuel.values()[i].getFuelId() == this.masina.vehicle_info.fuel){
					return VehicleFuel.values()[i];
				}
			}
		}
		return null;
	}
	
	@AttachInputValue(R.id.sp_color)
	public Object getColor(){
		return this.masina.vehicle_info != null  ? this.masina.vehicle_info.color : null;
	}
	
	@AttachInputValue(R.id.di_reg_date)
	public Object getRegDate(){
		return this.masina.usage_info != null && this.masina.usage_info.registration_date != null ? this.masina.usage_info.registration_date : null;
	}
	
	@AttachInputValue(R.id.di_proc_date)
	public Object getProcDate(){
		return this.masina.usage_info != null && this.masina.usage_info.procurement_date != null ? this.masina.usage_info.procurement_date : null;
	}
	
	/**
	 * Besides returning the text, this locks the field in edit mode. A km_no of 0 counts as no
	 * reading and shows as blank.
	 */
	@AttachText(R.id.et_km)
	public String getKm(){
		if(onEditMode) {
			etKm.setFocusable(false);
		}
		return this.masina.usage_info != null && this.masina.usage_info.km_no > 0 ? this.masina.usage_info.km_no + "" : "";
	}
		
	/**
	 * Only acts in edit mode. For a new car the field stays editable and its text is read directly
	 * when the car is saved.
	 */
	@Click(R.id.et_km)
	public void onKmClick() {
		if(onEditMode) {
			KilometersUpdateActivity_.intent(getContext())
										.carID(masinaID)
										.start();
		}
	}
	
	/**
	 * Stored code 1 maps to OWNER_BUSINESS and 2 to OWNER_PERSONAL; any other value, such as -1,
	 * leaves the input empty. saveAdditionalData writes the same codes back.
	 */
	@AttachInputValue(R.id.sp_person_type)
	public Object getPersonType(){
		if(this.masina.owner_info != null){
			if(this.masina.owner_info.legal_person == 1){
				return OwnerType.OWNER_BUSINESS;
			}else if(this.masina.owner_info.legal_person == 2){
				return OwnerType.OWNER_PERSONAL;
			}
		}
		return null;
	}
	
	/**
	 * Only positive usage ids are looked up, so 0 and -1 both leave the usage input empty;
	 * getCounty applies the same rule to the stored county id.
	 */
	@AttachInputValue(R.id.sp_usage)
	public Object getUsageType(){
		if(this.masina.owner_info != null && this.masina.owner_info.vehicle_usage > 0){
			for(int i=0;i<UsageType.values().length;i++){
				if(UsageType.values()[i].getUsageID() == this.masina.owner_info.vehicle_usage){
					return UsageType.values()[i];
				}
			}
		}
		return null;
	}
	
	@AttachInputValue(R.id.sp_county)
	public Object getCounty(){
		if(this.masina.owner_info != null && this.masina.owner_info.county > 0){
			for(int i=0;i<Judete.values().length;i++){
				if(Judete.values()[i].getTypeId() == this.masina.owner_info.county){
					return Judete.values()[i];
				}
			}
		}
		return null;
	}
	
	@AttachText(R.id.et_owner_name)
	public String getOwnerName(){
		return this.masina.owner_info != null ? this.masina.owner_info.name + "" : "";
	}
	
	@AttachText(R.id.et_email)
	public String getEmail(){
		return this.masina.owner_info != null ? this.masina.owner_info.email + "" : "";
	}
	
	@AttachText(R.id.et_phone)
	public String getPhoneNo(){
		return this.masina.owner_info != null ? this.masina.owner_info.phone_no + "" : "";
	}
	
	@AttachInputValue(R.id.spCarType)
	public Object getCarType(){
		return this.masina.type;
	}

	@AttachInputValue(R.id.etCarNumber)
	public Object getRegistrationNumber(){
		return this.masina.registration_number;
	}

	/**
	 * A manufacture year of 0 is the unset marker and is shown as no selection; saveCar writes 0
	 * back when no year is picked.
	 */
	@AttachInputValue(R.id.btnBuildYear)
	public Object getManufactureYear(){
		return this.masina.manufacture_year != 0
				? this.masina.manufacture_year
				: null;
	}
	
	/**
	 * The car must pass validation and be saved before the selector opens, so a new car gets its
	 * masinaID first. saveCar is posted to the UI thread before doInBackground returns, so it is
	 * queued ahead of onPostExecute, which opens PhotoSelectorActivity with the current list and
	 * then dismisses the progress dialog.
	 */
	@Click(R.id.btnAddPhotos)
	public void addPhotos() {
		if(validatedInput()) {
			AsyncTask<String, String, String> startPhotoSelectorActivityAsync = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							saveCar();
						}
					});
					return "finish";
				}
				private ProgressDialog progressDialog;
				
				@Override
				protected void onPreExecute () {
					progressDialog = new ProgressDialog(getContext());
					progressDialog.setMessage("Incarcare");
					progressDialog.show();
				}
				
				@Override
				protected void onPostExecute (String result) {
					PhotoSelectorActivity_.intent(getContext())
							  .extraPictureList(pictureList)
							  .startForResult(PhotoUtils.PHOTO_SELECTOR_RESULT);
					progressDialog.dismiss();
				}
			};
			startPhotoSelectorActivityAsync.execute();
		}
	}
	
	/**
	 * The top container appears as soon as there is one picture and the middle one only from the
	 * fifth on. Both share the PHOTO_LIST tag, so bind(PHOTO_LIST) refreshes them together.
	 */
	@AttachVisibility(tag=PHOTO_LIST, value=R.id.topPhotoContainer)
	public int setPictureListVisibility() { 
		return (pictureList.size()>0 && !pictureList.isEmpty())
				? View.VISIBLE
				: View.GONE;
	}
	
	@AttachVisibility(tag=PHOTO_LIST, value=R.id.middlePhotoContainer)
	public int setPictureList2Visibility() {
		return (pictureList.size()>4 && !pictureList.isEmpty())
				? View.VISIBLE
				: View.GONE;
	}
	/**
	 * Returns the first four non-empty pictures for the top row. For example, with six pictures
	 * indices 0 to 3 go here and 4 to 5 go to attachPictureData2. Once any picture exists, the
	 * add-photos button hint is switched.
	 */
	@AttachListClone(tag = PHOTO_LIST, value=R.id.topPhotoContainer)
	public List<String> attachPictureData() {
		List<String> validPictures = new ArrayList<String>();
		for(String pic:pictureList) {
			if(!pic.isEmpty()) {
				validPictures.add(pic);
			}
		}
		if(!validPictures.isEmpty()) {
			((TextView)bindingHelper.getViewById(R.id.btnAddPhotos)).setHint("Editeaza");
		}
		return validPictures.size()>4
				? validPictures.subList(0, 4)
				: validPictures;
	}
	
	/**
	 * Returns the non-empty pictures from index 4 onward for the middle row, or an empty list when
	 * there are four or fewer, so the two rows never repeat a picture.
	 */
	@AttachListClone(tag = PHOTO_LIST, value=R.id.middlePhotoContainer)
	public List<String> attachPictureData2() {
		List<String> validPictures = new ArrayList<String>();
		for(String pic:pictureList) {
			if(!pic.isEmpty()) {
				validPictures.add(pic);
			}
		}
		if(!validPictures.isEmpty()) {
			((TextView)bindingHelper.getViewById(R.id.btnAddPhotos)).setHint("Editeaza");
		}
		return validPictures.size()>4
				? validPictures.subList(4, validPictures.size())
				: new ArrayList<String>();
	}
	
	/**
	 * Only a successful photo selector result is handled. The list is rebuilt as the main photo
	 * followed by the other pictures, and only the PHOTO_LIST views are rebound.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PhotoUtils.PHOTO_SELECTOR_RESULT) {
				isFromActivityResult = true;
				pictureList.clear();
				Bundle bundle = data.getExtras();
				pictureList.add(bundle.getString(PhotoSelectorActivity.MAIN_PHOTO));
				pictureList.addAll(bundle.getStringArrayList(PhotoSelectorActivity.PICTURE_LIST));
				bindingHelper.bind(PHOTO_LIST);
			}
		}
	}
	/**
	 * The order matters. wrapToView must fill the option inputs before any value is attached to
	 * them. The integration flags are cleared so a brand or model left from an earlier picker
	 * session is not applied in the onResume that follows. loadData must run before
	 * fetchOwnerInfo, which inspects the loaded owner data.
	 */
	@AfterViews
	protected void init(){
		wrapToView();
		resetIntegrationWithOldApp();
		
		if (masinaID != 0){
			loadData();
			setTitle(R.string.WindowTitle_EditCar);
			onEditMode = true;
		} else {
			masina = new Masina();
			onEditMode = false;
		}
		
		fetchOwnerInfo();
		
		// Runs after fetchOwnerInfo and fills only blank fields, so owner data copied from the
		// previous car takes precedence over the logged-in user's profile.
		masina.owner_info = insertUserDataInOwnerInfo(masina.owner_info);
		
		attachData();
		
		// From here on, a vehicle type change counts as a user change, and propertyChanged resets
		// the brand and model.
		cleanForm = false;
 		activityStartIsComplete = true;

		// The photo flow validates first, so on a new, empty form it only marks the missing
		// fields.
		if (addPhotosNow) {
			addPhotos();
		}
		
		// Pushes every @Attach getter value into its view.
		bindingHelper.bind();
	}
	
	/**
	 * An empty string and -1 are the unset markers; any single filled field counts as owner info.
	 */
	private boolean checkIfCarHasOwnerInfo(OwnerInfo ownerInfo){
		return !ownerInfo.phone_no.equalsIgnoreCase("")
				|| !ownerInfo.email.equalsIgnoreCase("")
				|| !ownerInfo.name.equalsIgnoreCase("")
				|| ownerInfo.legal_person != -1
				|| ownerInfo.county != -1
				|| ownerInfo.vehicle_usage != -1;
	}
	
	/**
	 * When the car has no owner data yet, copies the owner_info of the car whose id
	 * saveAdditionalData last stored under "masinaID" in "CarInfoPrefs". The -1 default means no
	 * car was stored there yet.
	 */
	private void fetchOwnerInfo(){
		
		if (this.masina == null || this.masina.owner_info == null) // safety check
			return;
		
		boolean hasOwnerInfo = checkIfCarHasOwnerInfo(this.masina.owner_info); 
		
		// reuse the owner info of the last saved car
		if (!hasOwnerInfo){ 
			Context ctx = getApplicationContext();
			long prevCarID = ctx.getSharedPreferences("CarInfoPrefs", Context.MODE_PRIVATE).getLong("masinaID", -1);
			if (prevCarID != -1){
				DBMasina dbMasina = new DBMasina();
				Masina prevCar = dbMasina.get(prevCarID);
				this.masina.owner_info = prevCar.owner_info;
			}
		}
		
	}

	/**
	 * In edit mode the car is reloaded from the database on every resume, so it shows whatever the
	 * database now holds. Picker results are applied after the reload so they are not overwritten
	 * by it, and the flags are cleared last so each result is applied only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (onEditMode){
			loadData();
			if (!cleanForm && !masina.brand_name.isEmpty() && !masina.model_name.isEmpty())
				setBrandAndModelLabels(masina.brand_name, masina.model_name);
		}
		
		// A picker result may arrive through either CampuriCautare or CampuriPostareAnunt; when
		// both are set, the second one applied wins. Their ids are kept as strings and parsed
		// here.
		if (CampuriCautare.MReady_Integration.brand_isSet &&
			CampuriCautare.MReady_Integration.model_isSet &&
			!CampuriCautare.MReady_Integration.brand_name.isEmpty() &&
			!CampuriCautare.MReady_Integration.model_name.isEmpty()){
			
			setBrandAndModel(Integer.parseInt(CampuriCautare.MReady_Integration.brand_id),
								CampuriCautare.MReady_Integration.brand_name,
								Integer.parseInt(CampuriCautare.MReady_Integration.model_id),
								CampuriCautare.MReady_Integration.model_name);
		}
		
		if (CampuriPostareAnunt.MReady_Integration.brand_isSet &&
				CampuriPostareAnunt.MReady_Integration.model_isSet &&
				!CampuriPostareAnunt.MReady_Integration.brand_name.isEmpty() &&
				!CampuriPostareAnunt.MReady_Integration.model_name.isEmpty()){
			
			setBrandAndModel(Integer.parseInt(CampuriPostareAnunt.MReady_Integration.brand_id),
									CampuriPostareAnunt.MReady_Integration.brand_name,
									Integer.parseInt(CampuriPostareAnunt.MReady_Integration.model_id),
									CampuriPostareAnunt.MReady_Integration.model_name);
		}
		
		resetIntegrationWithOldApp();
	}
	
	/**
	 * Acts only for a logged-in user. It creates the OwnerInfo when it is null and copies name,
	 * email, phone and county only into fields that are still unset. Otherwise the argument is
	 * returned unchanged, so null stays null.
	 */
	private OwnerInfo insertUserDataInOwnerInfo(OwnerInfo owner_info) {
		final User user = DataStore.getInstance().user;
		
		if (user != null && user.loggedIn) {
			if (owner_info == null){
				owner_info = new OwnerInfo();
			}
			
			if (owner_info.name.equalsIgnoreCase("")){
				owner_info.name = user.nameAndSurname;
			}
			
			if (owner_info.email.equalsIgnoreCase("")){
				owner_info.email = user.email;
			}
			
			if (owner_info.phone_no.equalsIgnoreCase("")){
				owner_info.phone_no = user.phone;
			}
			
			if (owner_info.county == -1 && user.idCounty != null && !user.idCounty.isEmpty()){
				owner_info.county = Integer.parseInt(user.idCounty);
			}
		}
		
		return owner_info;
	}
	
	private void setBrandAndModel(int brandID, String brandName, int modelID, String modelName){
		this.masina.brand_id = brandID;
		this.masina.brand_name = brandName;
		this.masina.model_id = modelID;
		this.masina.model_name = modelName;
		
		setBrandAndModelLabels(brandName, modelName);
	}

	/**
	 * Only the isSet flags are cleared. The stored names and ids stay, but onResume ignores them
	 * because it needs both flags set.
	 */
	private void resetIntegrationWithOldApp(){
		CampuriCautare.MReady_Integration.brand_isSet = false;
		CampuriCautare.MReady_Integration.model_isSet = false;
		
		CampuriPostareAnunt.MReady_Integration.brand_isSet = false;
		CampuriPostareAnunt.MReady_Integration.model_isSet = false;
	}
	
	/**
	 * Replaces masina with the stored row. The picture list is reloaded from the database unless a
	 * photo selection just came back, in which case the flag is consumed.
	 */
	private void loadData() {
		Log.i(LOG_TAG, "loading data from DB...");
		
		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
		masina = dbMasina.get(masinaID);

		if (!isFromActivityResult){
			DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
			pictureList = dbMasinaPictures.getAll(masinaID); 
		} else {
			isFromActivityResult = false;
		}
	}
	
	/**
	 * The brand and model label is refreshed from masina before the base class attaches the rest;
	 * this is skipped for a cleared form, as after deleteVehicle replaces masina with a new
	 * object.
	 */
	@Override
	protected void attachData(){
		if (!cleanForm){ // it reattaches brand and model names if it doesn't clean the form
			setBrandAndModelLabels(masina.brand_name, masina.model_name);
		}
		
		Log.i(LOG_TAG, "attaching data...");
		
		super.attachData();
	}

	/**
	 * Zero ids make validatedInput flag the brand and model as missing, so the user must pick them
	 * again for the new vehicle type. The shared selection state is reset as well, so the picker
	 * does not reuse an old choice.
	 */
	private void resetBrandAndModel(){
		if (masina != null) {
			masina.brand_id = 0;
			masina.brand_name = null;
			masina.model_id = 0;
			masina.model_name = null;
		}
		
		setBrandAndModelLabels("","");
		
		Selectii.selectedMarcaPublica = -1;
		Selectii.selectedMarcaCauta = -1;
		
		CampuriCautare.MReady_Integration.brand_isSet = false;
		CampuriCautare.MReady_Integration.model_isSet = false;
	}
	
	/**
	 * Reacts only to events from the vehicle type input. The values are compared by reference,
	 * which is enough for enum constants.
	 */
	@Override
	public void propertyChanged(PropertyChange event) {
		super.propertyChanged(event);
		// a changed vehicle type invalidates the selected brand and model
		if (event.confirmIssuer(spVehicleType)){
		
			Object oldVal = event.getOldValue(), newVal = event.getNewValue();
			
			if (oldVal != newVal && activityStartIsComplete){
				resetBrandAndModel();
			}
		}
	}
	
	/**
	 * The delete button and the car info image appear only for a stored car, and the perks view
	 * only for a new one.
	 */
	@AttachVisibility(R.id.btnStergeVehicul)
	public int setDeleteButtonVisibility(){
		return masinaID != 0 ? View.VISIBLE : View.GONE;
	}
	
	@AttachVisibility(R.id.imageView1)
	public int setCarInfoVisibility(){
		return masinaID != 0 ? View.VISIBLE : View.GONE;
	}

	@AttachVisibility(R.id.perks)
	public int setPerksVisibility(){
		return masinaID == 0 ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * The label shows "brand model" only when both names are non-empty; otherwise it is cleared.
	 */
	private void setBrandAndModelLabels(String brandName, String modelName){
		if (!brandName.isEmpty() && !modelName.isEmpty()){
			((TextView)findViewById(R.id.btnCarBrand)).setText(brandName + " " + modelName);
		}else{
			((TextView)findViewById(R.id.btnCarBrand)).setText("");
		}
	}
	
	/**
	 * Looks up the option inputs that are not injected, fills each with its values and attaches
	 * the click and text listeners that clear each field's error label.
	 */
	private void wrapToView() {
		
		focusThief = findViewById(R.id.focusThief);
		
		spVehicleType = (EnumOptionInput) findViewById(R.id.spCarType);
		spVehicleType.setContent(Masina.Type.class, Masina.Type.getValues());
		spVehicleType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_vehicle_type);
			}
		});
		spVehicleType.addListener(this);

		// Select Vehicle brand & model
		findViewById(R.id.select_vehicle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.textView3);
				// Passes the selected vehicle type's id, or null when none is chosen, to
				// MarcaActivity as its extra.
				Integer type = spVehicleType.getValue() != null
						? ((Masina.Type) spVehicleType.getValue()).getTypeId()
						: null;
				Utils.startActivity1(AddCarActivity.this, MarcaActivity.class,
						"com.quaterio.solleno.MarcaActivity.idCategorieVehicule", type);
			}
		});
		
		etNumber.addTextChangedListener(new Delegates.Action1<CharSequence>() {
			@Override
			public void run(CharSequence s) { restoreFromError(R.id.textView2); }
		});
		etNumber.setFocusThief(focusThief);
		
		findViewById(R.id.btnStergeVehicul).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteVehicle();
			}
		});
		
		spManufactureYear = (net.zenvevik.android.widget.inputs.OptionInput) findViewById(R.id.btnBuildYear);
		spManufactureYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.yearTextView);
			}
		});

		// If the calendar gives year Y, the array holds Y minus 1973 entries, with 1974 at index 0
		// and Y at the last index.
		Calendar cal = Calendar.getInstance(); // used for building the build years list
		final Integer[] anFabricatie = new Integer[cal.get(Calendar.YEAR) + 1 - 1974];
		for (int i = 1974; i <= cal.get(Calendar.YEAR); i++ ) {
			anFabricatie[i-1974] = i;
		}

		// rhs - lhs is positive when rhs is larger, so later years sort first.
		spManufactureYear.setComparator(
				new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return rhs - lhs;
					}
				});

		spManufactureYear.setContent(anFabricatie);

		spColor = (OptionInput) findViewById(R.id.sp_color);
		spFuel = (EnumOptionInput) findViewById(R.id.sp_fuel);
		spPersonType = (EnumOptionInput) findViewById(R.id.sp_person_type);
		spUsage = (EnumOptionInput) findViewById(R.id.sp_usage);
		
		etCylinderCapacity = (EditText) findViewById(R.id.et_cylinder_capacity);

		spFuel.setContent(VehicleFuel.class, VehicleFuel.values());			
		spPersonType.setContent(OwnerType.class, OwnerType.values());			
		spUsage.setContent(UsageType.class, UsageType.values());

		spCounty.setContent(Judete.class, Judete.values());
		
		// Colors are compared through Utils.compareStringsAndKeepOnTop with "alta" as the entry to
		// keep on top.
		spColor.setComparator(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Utils.compareStringsAndKeepOnTop(lhs, rhs, "alta");
			}
		});
		spColor.setContent(Constants.Colors);
		
		etChassis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getErrorUtils().restoreFromError((TextView) findViewById(R.id.carInfo_tv_chassis_sno));
			}
		});
	}

	/**
	 * Every window focus change clears the focused view and hides the soft keyboard for its
	 * window.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		View currentFocus = getCurrentFocus();
		// dismiss keyboard
		if (currentFocus != null) {
			currentFocus.clearFocus();
			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Only the positive answer runs deleteVehicle; the other button does nothing more.
	 */
	private void confirmDeleteVehicle() {
		DialogUtils.showYesNoDialog(this,
				"Doriti stergerea vehiculului curent si a tuturor evenimentelor asociate?",
				"Da", "Nu", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteVehicle();
					}
				}
		);
	}

	/**
	 * Removes the car row, its pictures and events, then each of its journeys, services and
	 * kilometre updates one by one, and drops its id from Preferences. Local state is then reset
	 * and the screen finishes. A toast is shown when no car is left.
	 */
	private void deleteVehicle(){
		ProgressDialog loader = ProgressDialog.show(this, "",
				"Se sterge autovehiculul...", true);
		
		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
		dbMasina.delete(masinaID);
		
		DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
		dbMasinaPictures.cleanup(masinaID);

		DBEvent dbEvent = new DBEvent();
		dbEvent.cleanup(masinaID);
		
		DBJourney dbJourney = new DBJourney(); 
		List<Journey> journeyList = dbJourney.getList(masinaID);
		for(Journey journey : journeyList){
			dbJourney.delete(journey.ID);
		}
		
		DBService dbService = new DBService();
		List<Service> serviceList = dbService.getList(masinaID);
		for(Service service : serviceList){
			dbService.delete(service.ID);
		}
		
		DBUpdateKM dbUpdateKM = new DBUpdateKM();
		List<KilometersUpdate> kmUList = dbUpdateKM.getList(masinaID);
		for(KilometersUpdate kmUpdate : kmUList){
			dbUpdateKM.delete(kmUpdate.ID);
		}

		Preferences prefs = new Preferences(this);
		prefs.deleteVehicleID(masinaID);
		// Resetting to a new Masina with cleanForm set lets attachData run without relabelling
		// brand and model.
		masinaID = 0;
		masina = new Masina();
		cleanForm=true;
		attachData();
		analyticsUtils.trackUiAction("mycar_delete_car");
		
		if(dbMasina.getList().isEmpty()){
			Toast.makeText(getContext(), "Nu mai sunt masini", Toast.LENGTH_LONG).show();
		}
		this.finish();
		loader.dismiss();
	}
	
	private void restoreFromError(int errorLabelId) {
		getErrorUtils().restoreFromError((TextView) findViewById(errorLabelId));
	}

	/**
	 * The label's original color is kept in its tag. The null-tag check stops a second call from
	 * replacing the saved color with the error color.
	 */
	public void setInError(TextView errorLabel) {
		if (errorLabel.getTag() == null) {
			final int errorLabelColor = getApplicationContext().getResources().getColor(R.color.label_Error);
			int initialLabelColor = errorLabel.getCurrentTextColor();

			errorLabel.setTextColor(errorLabelColor);
			errorLabel.setTypeface(null, Typeface.BOLD);
			errorLabel.setTag(initialLabelColor); // the initial color is saved as the label tag
		}
	}
	
	/**
	 * An empty chassis number is accepted; any other length than 17 characters is not. For
	 * example, 16 characters mark the label, show a toast and return false.
	 */
	private boolean checkChassisNo(){
		if (etChassis.getText().toString().length() != 17 &&
			!etChassis.getText().toString().isEmpty()){
			setInError((TextView) findViewById(R.id.carInfo_tv_chassis_sno));
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Reads the remaining form fields into masina for an existing car. An invalid chassis number
	 * returns early, after the name is set but before the vehicle, owner and usage data are
	 * replaced. Empty engine and power fields are stored as 0.
	 */
	private void saveAdditionalData() {
		
		masina.name = etCarNickname.getText().toString();

		if (masinaID != 0){
			masina.ID = masinaID;
		}

		VehicleInfo vehicleInfo = new VehicleInfo();
		
		if (checkChassisNo()){
			vehicleInfo.chassis = etChassis.getText().toString();
		}else{	return; }
		
		if(!etCylinderCapacity.getText().toString().equals("")){
			vehicleInfo.engine_capacity = Integer.parseInt(etCylinderCapacity.getText().toString());
		}
		
		String aux =etPower.getText().toString();
		if(aux.equalsIgnoreCase("")){
			vehicleInfo.power=0;
		}else{
			vehicleInfo.power = Integer.parseInt(aux);
		}
		
		if(spFuel.getValue() != null){
			int fuel_id = ((VehicleFuel)spFuel.getValue()).getFuelId();
			vehicleInfo.fuel = fuel_id;
		}
		
		if(spColor.getValue() == null){
			vehicleInfo.color = "";
		}else{
			vehicleInfo.color = (String)spColor.getValue();
		}

		masina.vehicle_info = vehicleInfo;

		diProcDate.setDateFormat("dd.MM.yyyy");
		usageInfo.procurement_date = diProcDate.getValue();
		diRegDate.setDateFormat("dd.MM.yyyy");
		usageInfo.registration_date = diRegDate.getValue();

		
		// Writes the codes that getPersonType maps back: 1 for business, 2 for any other selected
		// type. With no selection, ownerInfo keeps its current value.
		if(spPersonType.getValue() != null){
			if(spPersonType.getValue() == OwnerType.OWNER_BUSINESS){
				ownerInfo.legal_person = 1;
			}else{
				ownerInfo.legal_person = 2;
			}	
		}
		
		if(spUsage.getValue() != null){
			ownerInfo.vehicle_usage = ((UsageType)spUsage.getValue()).getUsageID();
		}
		
		
		ownerInfo.name=etOwnerName.getText().toString();
		ownerInfo.email=etEmail.getText().toString();
		ownerInfo.phone_no=etPhone.getText().toString();
		
		if(spCounty.getValue() != null){
			ownerInfo.county = ((Judete)spCounty.getValue()).getTypeId();
		}
		
		
		masina.owner_info = ownerInfo;
		
		// Records this car as the last saved one, which fetchOwnerInfo reads to prefill the owner
		// data of a car that has none.
		if (masina.owner_info != null){
			Context ctx = getApplicationContext();
			SharedPreferences sp = ctx.getSharedPreferences("CarInfoPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("masinaID", masinaID);
			editor.commit();
		}
		
		aux=etKm.getText().toString();
		int km = 0;		
		if (aux.equalsIgnoreCase("")) {
			km = 0;
		} 
		else {
			km = Integer.parseInt(aux);
		}
		KilometersUpdate kmU = new KilometersUpdate();
		DBUpdateKM dbUpdateKM = new DBUpdateKM();
		
		kmU.carID = masinaID;
		kmU.date = Calendar.getInstance();
		kmU.value = km;
		
		// The first stored kilometre update is taken as the reference. With no history, a nonzero
		// reading is added and the car is saved. For example, with a reference of 50000: 52000
		// adds an entry and saves, 50000 saves without a new entry, and 48000 opens the conflict
		// dialog.
		if(dbUpdateKM.getList(masinaID).isEmpty()) 
		{
			if (km != 0) {
				dbUpdateKM.add(kmU);
			}
			usageInfo.km_no = km;
			masina.usage_info = usageInfo;
			net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
			dbMasina.update(masina);
			analyticsUtils.trackUiAction("kilometri_save");
		}
		else 
		{	
			long maxValue = dbUpdateKM.getList(masinaID).get(0).value;
			if(maxValue <= kmU.value)
			{
				if(maxValue < kmU.value) {
					dbUpdateKM.add(kmU);
				}
				usageInfo.km_no = km;
				masina.usage_info = usageInfo;
				net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
				dbMasina.update(masina);	
				analyticsUtils.trackUiAction("kilometri_edit");
			}
			else
			{
				saveWithKmConflict();
			}
		}
	}
	
	/**
	 * Accepts a reading lower than the history. Every stored update above the reading is deleted,
	 * then the reading is added. For example, stored 40000, 50000 and 55000 with 48000 entered
	 * leave 40000 and 48000.
	 */
	private void continueKmSaving(){
		KilometersUpdate kmU = new KilometersUpdate();
		DBUpdateKM dbUpdateKM = new DBUpdateKM();
		
		int km;
		if(etKm.getText().toString().isEmpty()) 
		{	
			km = 0;
		} 
		else
		{
			km = Integer.parseInt(etKm.getText().toString());
		}
		
		kmU.carID = masinaID;
		kmU.date = Calendar.getInstance();
		kmU.value = km;
		usageInfo.km_no = km;
		masina.usage_info = usageInfo;
		
		List<KilometersUpdate> kmUList = dbUpdateKM.getList(masinaID);
		
		for(KilometersUpdate kmUpdate : kmUList)
		{
			if(kmUpdate.value > km)
			{	
				dbUpdateKM.delete(kmUpdate.ID);
				analyticsUtils.trackUiAction("kilometri_delete");
			}
		}
		
		dbUpdateKM.add(kmU);
		
		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
		dbMasina.update(masina);
	}
	
	/**
	 * Keeps the kilometre value already held by masina but still saves the new usage dates, then
	 * finishes.
	 */
	private void dismissKmSaving(){
		usageInfo.km_no = masina.usage_info.km_no;
		masina.usage_info = usageInfo;
		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
		dbMasina.update(masina);	
		this.finish();
	}
	
	/**
	 * Both answers clear the pending flag. Yes rewrites the history and finishes; No keeps the old
	 * reading, and dismissKmSaving finishes.
	 */
	private void saveWithKmConflict(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        kmConflictPending = false;
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            //Yes button clicked
			        	continueKmSaving();
			        	finish();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			        	dismissKmSaving();
			            break;
			        }
			    }
			};

			kmConflictPending = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getResources().getString(R.string.KmUpdateConflict)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
		        .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
		
	}
		
	/**
	 * A new car is only inserted here, and the returned id becomes masinaID and masina.ID. Owner,
	 * usage and kilometre data go through saveAdditionalData only when the car already has an id.
	 * Pictures are written for masinaID, or cleaned up when none are valid.
	 */
	private void saveCar() {
		Log.i(LOG_TAG, "saveCar");

		masina.type = spVehicleType.getValue();
		masina.registration_number = normalizeSpacesInRegistrationNumber(etNumber.getText());
		if (spManufactureYear.getValue() == null) {
			masina.manufacture_year = 0;
		} else {
			masina.manufacture_year = spManufactureYear.getValue().intValue();
		}

		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();

		DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
		List<String> validPictures = new ArrayList<String>();
		if (pictureList != null) {
			for (final String pic : pictureList){
				if (pic != null && !pic.isEmpty()) {
					validPictures.add(pic);
				}
			}
		}

		if (masinaID == 0) {
			masinaID = dbMasina.add(masina);
			masina.ID = masinaID;
		} else {
			saveAdditionalData();
			dbMasina.update(masina);
		}
		if (validPictures.size() > 0) {
			dbMasinaPictures.add(masinaID, validPictures);
		} else {
			dbMasinaPictures.cleanup(masinaID);
		}

	}

	/**
	 * Uppercases the input, drops all whitespace and puts one space wherever letters and digits
	 * meet. For example, "b 123abc" becomes "B 123 ABC". Other characters are kept and break the
	 * run, so "B-12" stays "B-12".
	 */
	private String normalizeSpacesInRegistrationNumber(CharSequence input) {

		boolean lastCharacterWasLetter = false, lastCharacterWasDigit = false;

		StringBuilder output = new StringBuilder();

		for (int i = 0; i < input.length(); i++) {

			char c = Character.toUpperCase(input.charAt(i));

			if (Character.isWhitespace(c)) continue;

			if (lastCharacterWasLetter && Character.isDigit(c)) output.append(' ');
			if (lastCharacterWasDigit && Character.isLetter(c)) output.append(' ');

			output.append(c);

			lastCharacterWasLetter = Character.isLetter(c);
			lastCharacterWasDigit = Character.isDigit(c);
		}

		return output.toString();
	}

	/**
	 * Scrolls to the top, then collects every failing label before marking them, so all errors
	 * show at once. The required fields are vehicle type, registration number, brand and model
	 * ids, and year. The dates may be empty but may not lie in the future.
	 */
	private boolean validatedInput() {
		findViewById(R.id.root_view).scrollTo(0,0);
		
		List<TextView> errorLabels = new ArrayList<TextView>();

		if (spVehicleType.getValue() == null) {
			errorLabels.add((TextView) findViewById(R.id.tv_vehicle_type));
		}
		

		if (diProcDate.getValue()!=null && ((Calendar)diProcDate.getValue()).after(Calendar.getInstance())){
			errorLabels.add((TextView) findViewById(R.id.tv_proc_date));
		}

		if (diRegDate.getValue()!=null && ((Calendar)diRegDate.getValue()).after(Calendar.getInstance())) {
			errorLabels.add((TextView) findViewById(R.id.tv_reg_date));
		}

		if (etNumber.getText().toString().isEmpty()) {
			errorLabels.add((TextView) findViewById(R.id.textView2));
		} else {
			// With a valid number the cursor is moved to the end of the text.
			etNumber.setSelection(etNumber.getText().toString().length(),
					etNumber.getText().toString().length());
		}
		
		if (masina.brand_id == 0 || masina.model_id == 0) {
			errorLabels.add((TextView) findViewById(R.id.textView3));
		}
		
		if (spManufactureYear.getValue() == null) {
			errorLabels.add((TextView) findViewById(R.id.yearTextView));
		}

		if (errorLabels.size() > 0) {
			for (TextView errorLabel : errorLabels) {
				getErrorUtils().setInError(errorLabel);
			}
			return false;
		}
		return true;
	}

	/**
	 * Created on first use and kept for the life of the activity.
	 */
	private Utils.Errors getErrorUtils() {
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		return errorUtils;
	}

	private Utils.Errors errorUtils;
	
	/**
	 * A stored car gets a save button and a new car a continue button.
	 */
	@Override
	public int getActinobarRightLayoutID(){
		return masinaID != 0 ? R.layout._actionbar_save_button : R.layout._actionbar_continue_button;
	}
	
	/**
	 * The pending flag is cleared before saveCar, so it is true afterwards only if this save
	 * opened the conflict dialog, and then the dialog finishes the screen. A new car then opens
	 * the service category screen or SetCarInfoActivity with its new id, depending on
	 * fromCarService.
	 */
	private void exitCurrentActivity(){
	
		kmConflictPending = false;
		saveCar();

		net.zenvevik.android.solleno.database.v2.tables.DBMasina dbMasina = new net.zenvevik.android.solleno.database.v2.tables.DBMasina();
		dbMasina.setFinal(masinaID);

		Preferences prefs = new Preferences(this);
		prefs.setCurrentVehicleId(masinaID);
		analyticsUtils.trackUiAction("mycar_save_car");
		
		setResult(RESULT_OK);
		if (!kmConflictPending) {
			finish();
		}
		
		if (!onEditMode){
			if(fromCarService){
				SelectCategoryActivity_.intent(this).start();
			}
			else{
				SetCarInfoActivity_.intent(this).masinaID(masinaID).start();
			}
		}
	}
	
	/**
	 * Colors offered by the color input; the chosen string is stored as is in vehicle_info.color.
	 */
	public static class Constants {
		public static String[] Colors = {
				"Alb",
				"Albastru",
				"Albastru marin",
				"Argintiu",
				"Auriu",
				"Bej",
				"Galben",
				"Grafit",
				"Gri",
				"Maro",
				"Negru",
				"Portocaliu",
				"Rosu",
				"Roz",
				"Verde",
				"Violet",
				"Visiniu",
				"Alta"
		};
	}
	
	/**
	 * Tag that groups the photo visibility and list bindings so they can be refreshed apart from
	 * the rest.
	 */
	private static final String PHOTO_LIST = "PICTURE_LIST";
	
	/**
	 * The right action bar button saves only when validation and the chassis check both pass;
	 * otherwise it shows a toast. The home button closes without saving. A photo click opens the
	 * gallery only when the car has a stored main photo. Any other command goes to the base class.
	 */
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			if (validatedInput() && checkChassisNo()) {
					exitCurrentActivity();
					
			} else {
				final Toast toast = Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_LONG);
		        final View toastView = toast.getView();
		        toastView.setBackgroundResource(R.color.blue_title);
		        TextView v = (TextView) toastView.findViewById(android.R.id.message);
				toast.show();
			}
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {

            this.finish();
			
		} else if (command.checkName("PhotoClick")) {
			DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
			if(!dbMasinaPictures.getMain(masinaID).isEmpty()) {
				GalleryActivity_.intent(this)
							    .masinaID(masinaID)
							    .start();
			}
		} else {
			super.commandDispatched(command);
		}
	}
}
