/*
 * Edits the extra details of one stored Masina record (vehicle data, owner data, usage dates and
 * odometer) and saves them back. onResume loads the record by the masinaID extra and borrows owner
 * data from the last saved record when this one has none, then calls attachData. The annotated
 * getters turn the loaded fields into view values, showing zero, -1 or null as empty. wrapToView
 * fills the pickers, and the save command runs validateInput and then saveData, which writes
 * through DBMasina and DBUpdateKM; when the new odometer value is below the highest stored one,
 * the final write waits for a yes/no dialog.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.models.UsageInfo;
import net.zenvevik.android.solleno.database.v2.models.VehicleInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.solleno.model.constants.Judete;
import net.zenvevik.android.solleno.model.constants.OwnerType;
import net.zenvevik.android.solleno.model.constants.UsageType;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;

@EActivity(R.layout._set_car_info_activity)
public class SetCarInfoActivity extends ActivityBaseWhite{

	
	/**
	 * Loaded in onResume and read by every annotated getter, so it must be set before data is
	 * attached; saveData creates an empty one only if it is still null.
	 */
	Masina masina;
	/**
	 * Id of the record being edited; 0 means no id was passed, and onResume then only logs and
	 * loads nothing.
	 */
	@Extra long masinaID;

	protected OptionInput<String> spColor;
	protected EnumOptionInput<VehicleFuel> spFuel;
	protected EnumOptionInput<OwnerType> spPersonType;
	protected EnumOptionInput<UsageType> spUsage;
	@ViewById(R.id.sp_county) protected EnumOptionInput spCounty;

	@ViewById(R.id.et_owner_name) protected EditText owner_name;
	@ViewById(R.id.et_email) protected EditText email;
	@ViewById(R.id.di_proc_date) protected DateInput diProcDate;
	@ViewById(R.id.di_reg_date) protected DateInput diRegDate;

	protected @ViewById(R.id.et_cylinder_capacity)
	EditText etCylinderCapacity;
	protected @ViewById(R.id.et_km)
	EditText etKm;
	protected @ViewById(R.id.et_carname)
	EditText etCarNickname;
	protected @ViewById(R.id.et_chassis_sno)
	EditText etChassis;
	protected @ViewById(R.id.et_power)
	EditText etPower;

	protected @ViewById(R.id.et_owner_name)
	EditText etOwnerName;
	protected @ViewById(R.id.et_email)
	EditText etEmail;
	protected @ViewById(R.id.et_phone)
	EditText etPhone;

	String LOG_TAG = "SetCarInfo";

	/**
	 * This and usageInfo start empty and are filled only by saveData from the inputs, then
	 * assigned into masina, so the stored owner and usage objects are replaced, not merged.
	 */
	private OwnerInfo ownerInfo = new OwnerInfo();
	private UsageInfo usageInfo = new UsageInfo();
	private boolean continueSaving = true;
	private Utils.Errors errorUtils;



	private static final String LEGAL_PERSON_VALUE = "Persoana juridica";
	private static final String NOT_LEGAL_PERSON_VALUE = "Persoana fizica";

	/**
	 * Text getters return "" when a value is missing, so an unset nickname shows an empty box
	 * rather than null.
	 */
	@AttachText(R.id.et_carname)
	public String getCarName(){
		return (masina.name != null) ? masina.name : "";
	}


	@AttachText(R.id.et_chassis_sno)
	public String getChassis(){
		return  (masina.vehicle_info != null && masina.vehicle_info.chassis != null) ?
				masina.vehicle_info.chassis : "";
	}


	@AttachText(R.id.et_cylinder_capacity)
	public String getCylinderCapacity(){
		// A capacity of 0 or less counts as unset and shows as an empty box; saveData leaves
		// engine_capacity unset on the new VehicleInfo when the box is empty.
		return  (masina.vehicle_info != null && masina.vehicle_info.engine_capacity > 0) ?
				masina.vehicle_info.engine_capacity + "" : "" ;
	}


	@AttachText(R.id.et_power)
	public String getPower(){
		return  (masina.vehicle_info != null && masina.vehicle_info.power > 0) ?
				masina.vehicle_info.power + "" : "" ;
	}


	@AttachInputValue(R.id.sp_fuel)
	public Object getFuelType(){
		// Fuel ids from 0 up are looked up, unlike usage and county, which need values above 0; an
		// id with no matching VehicleFuel constant gives null and leaves the picker empty.
		if (masina.vehicle_info != null && masina.vehicle_info.fuel > -1){
			for (int i = 0; i < VehicleFuel.values().length; i++) {
				if (VehicleFuel.values()[i].getFuelId() == masina.vehicle_info.fuel) {
					return VehicleFuel.values()[i];
				}
			}
		}
		return null ;
	}


	@AttachInputValue(R.id.sp_color)
	public Object getColor(){
		return  (masina.vehicle_info !=null) ? masina.vehicle_info.color : null ;
	}


	@AttachInputValue(R.id.di_reg_date)
	public Object getRegDate(){
		return (masina.usage_info != null && masina.usage_info.registration_date != null) ?
				masina.usage_info.registration_date : null ;
	}


	@AttachInputValue(R.id.di_proc_date)
	public Object getProcDate(){
		return (masina.usage_info != null && masina.usage_info.procurement_date != null) ?
				masina.usage_info.procurement_date :null ;
	}


	@AttachText(R.id.et_km)
	public String getKm(){
		// A stored km_no of 0 shows as an empty box, and saveData reads an empty box back as 0, so
		// the round trip keeps 0.
		return (masina.usage_info != null && masina.usage_info.km_no >0) ?
				masina.usage_info.km_no + "" : "" ;
	}


	@AttachInputValue(R.id.sp_person_type)
	public Object getPersonType(){
		if (masina.owner_info != null){
			// Uses the same codes saveData writes, 1 for OWNER_BUSINESS and 2 for OWNER_PERSONAL;
			// any other value, such as -1, leaves the picker empty.
			if (masina.owner_info.legal_person == 1){
				return OwnerType.OWNER_BUSINESS;
			} else if (masina.owner_info.legal_person == 2){
				return OwnerType.OWNER_PERSONAL;
			}
		}
		return null;
	}


	@AttachInputValue(R.id.sp_usage)
	public Object getUsageType(){
		if (masina.owner_info != null && masina.owner_info.vehicle_usage > 0){
			for (int i = 0; i < UsageType.values().length; i++) {
				if (UsageType.values()[i].getUsageID() == masina.owner_info.vehicle_usage) {
					return UsageType.values()[i];
				}
			}
		}
		return null ;
	}


	@AttachInputValue(R.id.sp_county)
	public Object getCounty(){
		if (masina.owner_info != null && masina.owner_info.county > 0){
			for (int i = 0; i < Judete.values().length; i++) {
				if (Judete.values()[i].getTypeId() == masina.owner_info.county) {
					return Judete.values()[i];
				}
			}
		}
		return null;
	}


	@AttachText(R.id.et_owner_name)
	public String getOwnerName(){
		return (masina.owner_info != null) ? masina.owner_info.name + "" : "" ;
	}


	@AttachText(R.id.et_email)
	public String getEmail(){
		return (masina.owner_info != null) ? masina.owner_info.email + "" : "" ;
	}


	@AttachText(R.id.et_phone)
	public String getPhoneNo(){
		return (masina.owner_info != null) ? masina.owner_info.phone_no + "" : "" ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (masinaID == 0){
			Log.i(LOG_TAG, "Error!!!!!!! Vehicle ID is not set!");
		} else{
			DBMasina dbMasina = new DBMasina();
			masina = dbMasina.get(masinaID);
			
			// reuse the owner info of the last saved car when this one has none
			if (!checkIfCarHasOwnerInfo(masina.owner_info)){
				SharedPreferences sp = getApplicationContext().getSharedPreferences("CarInfoPrefs", Context.MODE_PRIVATE);
				// The id written by the last saveData; -1 means no save has happened yet, so
				// nothing is borrowed and only owner_info would ever be copied.
				long prevCarID = sp.getLong("masinaID", -1);
				if (prevCarID != -1){
					Masina prevCar = dbMasina.get(prevCarID);
					masina.owner_info = prevCar.owner_info;
				}
			}
			attachData();
		}
	}
	
	/**
	 * Owner info counts as present when any of the three text fields is non-empty or any of the
	 * three codes differs from -1; a record with empty texts and all codes at -1 gets the previous
	 * record's owner data.
	 */
	private boolean checkIfCarHasOwnerInfo(OwnerInfo ownerInfo){
		return !ownerInfo.phone_no.equalsIgnoreCase("") || !ownerInfo.email.equalsIgnoreCase("") ||
				!ownerInfo.name.equalsIgnoreCase("") || ownerInfo.legal_person != -1 || ownerInfo.county != -1 ||
				ownerInfo.vehicle_usage != -1;
	}

	@Override
	protected void attachData() {
		super.attachData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Runs once the views are bound: each picker gets its option list, and the color list is
	 * ordered by Utils.compareStringsAndKeepOnTop with "alta" passed in. Clicking a date input
	 * clears the error mark that validateInput may have put on its label, and the activity is
	 * registered as a listener on both date inputs.
	 */
	@AfterViews
	protected void wrapToView(){
		spColor = (OptionInput<String>) findViewById(R.id.sp_color);
		spFuel = (EnumOptionInput<VehicleFuel>) findViewById(R.id.sp_fuel);
		spPersonType = (EnumOptionInput<OwnerType>) findViewById(R.id.sp_person_type);
		spUsage = (EnumOptionInput<UsageType>)findViewById(R.id.sp_usage);
		etCylinderCapacity = (EditText) findViewById(R.id.et_cylinder_capacity);


		spFuel.setContent(VehicleFuel.class, VehicleFuel.values());
		spPersonType.setContent(OwnerType.class, OwnerType.values());
		spUsage.setContent(UsageType.class, UsageType.values());
		spCounty.setContent(Judete.class, Judete.values());
		spColor.setComparator(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Utils.compareStringsAndKeepOnTop(lhs, rhs, "alta");
			}
		});
		spColor.setContent(Constants.Colors);

		diProcDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_proc_date);
			}
		});
		diProcDate.addListener(this);

		diRegDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_reg_date);
			}
		});
		diRegDate.addListener(this);

	}

	@Override
	public void commandDispatched(Command aCommand) {
		// Only the ACTIONBAR_RIGHT_BUTTON command saves, and only after validation passes; on
		// failure a toast is shown and the form stays open with its error marks. Other commands go
		// to the base class.
		if (aCommand.checkName("ACTIONBAR_RIGHT_BUTTON")){
			if (validateInput()){
                saveData();
                analyticsUtils.trackUiAction("mycar_save_suplimentare");
			} else {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_LONG);
                toast.getView().setBackgroundResource(R.color.blue_title);
                toast.show();
			}

		} else {
			super.commandDispatched(aCommand);
		}
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_save_button;
	};

	private void setContinueSaving(boolean option){
		continueSaving = option;
	}


	/**
	 * Collects every failing field before marking any, so all errors show at once. The chassis
	 * must be empty or exactly 17 characters (16 characters fails), and a procurement or
	 * registration date later than now fails; other fields are not checked here.
	 */
	private boolean validateInput(){
		boolean valid = true;
		List<TextView> errorLabels = new ArrayList<TextView>();
		VehicleInfo vehicleInfo = new VehicleInfo();
		vehicleInfo.chassis = etChassis.getText().toString();
		if ((vehicleInfo.chassis.length() != 17) && (!vehicleInfo.chassis.isEmpty()) )
			errorLabels.add((TextView) findViewById(R.id.et_chassis_sno));

		if ( (diProcDate.getValue() != null) && (diProcDate.getValue().after(Calendar.getInstance()))){
			errorLabels.add((TextView) findViewById(R.id.tv_proc_date));
		}

		if ( (diRegDate.getValue() != null) && (diRegDate.getValue().after(Calendar.getInstance()))){
			errorLabels.add((TextView) findViewById(R.id.tv_reg_date));
		}

		if (errorLabels.size() > 0){
			for (TextView label : errorLabels){
				getErrorUtils().setInError(label);
			}
			valid = false;
		}

		return valid;
	}


	/**
	 * Clears the error mark that validateInput set on the view with this id; the two date inputs
	 * call it on click.
	 */
	private void restoreFromError(int textViewId){
		getErrorUtils().restoreFromError((TextView) findViewById(textViewId));

	}

	/**
	 * Created on first use, then reused for both marking and clearing errors.
	 */
	private Utils.Errors getErrorUtils(){
		if (errorUtils == null){
			errorUtils = new Utils.Errors(this);
		}
		return errorUtils;
	}

	private static class Constants{
		/**
		 * Options for spColor; the stored color is the chosen string itself, and saveData writes
		 * "" when none is picked.
		 */
		public static String[] Colors = new String[] { "alb", "albastru", "argintiu", "auriu", "bej", "galben", "gri", "maro", "negru",
				"portocaliu", "rosu", "verde", "violet", "visiniu", "albastru marin",
				"grafit",
				"roz", "alta" };
	}

	/**
	 * Builds new vehicle and owner objects from the inputs, records this id as the last saved one,
	 * then checks the odometer against the DBUpdateKM history. With an empty history, or a value
	 * equal to or above the highest stored one, the record is written at once. A lower value opens
	 * saveWithKmConflict, and the vehicle and owner changes already placed in masina are written
	 * by whichever button the user picks. Empty number boxes count as 0.
	 */
	private void saveData() {
		if (masina == null) {
			masina = new Masina();
		}

		// Keeps the record's id when the activity was opened for an existing one, so the update
		// targets that row.
		if (masinaID != 0){
			masina.ID = masinaID;
		}
		masina.name = etCarNickname.getText().toString();

		VehicleInfo vehicleInfo = new VehicleInfo();
		vehicleInfo.chassis = etChassis.getText().toString();
		
		if (!etCylinderCapacity.getText().toString().equals("")) {
			vehicleInfo.engine_capacity = Integer.parseInt(etCylinderCapacity.getText().toString());
		}
		String text = etPower.getText().toString();
		if (text.equalsIgnoreCase("")){
			vehicleInfo.power =  0 ;
		}else{
			vehicleInfo.power =Integer.parseInt(text);
		}
		// With no fuel picked, fuel keeps the default of the new VehicleInfo rather than the
		// stored value.
		if (spFuel.getValue() != null) {
            int fuelId = spFuel.getValue().getFuelId();
			vehicleInfo.fuel = fuelId ;
		}

		if (spColor.getValue() == null) {
			vehicleInfo.color = "";
		} else {
			vehicleInfo.color = spColor.getValue();
		}

		masina.vehicle_info = vehicleInfo;

		diProcDate.setDateFormat("dd.MM.yyyy");
		usageInfo.procurement_date= diProcDate.getValue();
		diRegDate.setDateFormat("dd.MM.yyyy");
		usageInfo.registration_date= diRegDate.getValue();

		// Person type is written as 1 for OWNER_BUSINESS and 2 for any other choice; with nothing
		// picked, legal_person keeps whatever ownerInfo already holds.
		if (spPersonType.getValue() != null){
            if (spPersonType.getValue() == OwnerType.OWNER_BUSINESS){
				ownerInfo.legal_person = 1;
			}else{
				ownerInfo.legal_person = 2;
			}
		}

		if (spUsage.getValue() != null) {
			ownerInfo.vehicle_usage =spUsage.getValue().getUsageID();
		}

		ownerInfo.name = etOwnerName.getText().toString();
		ownerInfo.email = etEmail.getText().toString();
		ownerInfo.phone_no = etPhone.getText().toString();

        if (spCounty.getValue() != null) {
			ownerInfo.county =((Judete) spCounty.getValue()).getTypeId();
		}

		masina.owner_info = ownerInfo;
		
		if (masina.owner_info != null){
			// Stores this record's id so that onResume, when opened for a record without owner
			// data, copies owner_info from this one.
			SharedPreferences sp = getApplicationContext().getSharedPreferences("CarInfoPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
		    editor.putLong("masinaID", masinaID);
		    editor.commit();
		}
		
		//a new km entry is saved only if it is higher than the latest one;
		//a lower value needs the user's confirmation
		
		text = etKm.getText().toString();
		int km;
		if (text.equalsIgnoreCase(""))
			km = 0;
		else 
			km = Integer.parseInt(text);
		KilometersUpdate kmU = new KilometersUpdate();
		DBUpdateKM dbUpdateKM = new DBUpdateKM();

		kmU.carID = masinaID;
		kmU.date= Calendar.getInstance();
		kmU.value = km;
		
		// Example with no history: entering 45000 adds one 45000 entry and sets km_no; an empty
		// box saves km_no 0 and adds no entry.
		if (dbUpdateKM.getList(masinaID).isEmpty()){
			if (km != 0) dbUpdateKM.add(kmU);
			
			usageInfo.km_no = km;
			masina.usage_info = usageInfo;


			DBMasina dbMasina = new DBMasina();
			dbMasina.update(masina);

			analyticsUtils.trackUiAction("kilometri_save");
			onDataSaved();
			
		} else{
			long maxValue = dbUpdateKM.getList(masinaID).get(0).value; // get the highest km updated in table.
			if (maxValue > kmU.value){ // if the km entered is less than previously entered value, ask the user
				saveWithKmConflict();
			}
			
			
			else if (maxValue == kmU.value || maxValue < kmU.value){
				// Example with a highest entry of 45000: entering 45000 updates the record without
				// a new entry, while entering 46000 also adds an entry; both are tracked as
				// kilometri_edit.
				if (maxValue < kmU.value) {
					dbUpdateKM.add(kmU);
				}

				usageInfo.km_no = km;
				masina.usage_info = usageInfo;
				DBMasina dbMasina = new DBMasina();
				dbMasina.update(masina);
				analyticsUtils.trackUiAction("kilometri_edit");
				onDataSaved();
			}
		}
	}
	
	/**
	 * Shared exit of every save path: opens MasinaMeaActivity_ with this id as carID, clears the
	 * activities above it and finishes this screen.
	 */
	void onDataSaved(){
		
			Intent nextActivity = MasinaMeaActivity_.intent(SetCarInfoActivity.this).get();
			nextActivity.putExtra("carID", masinaID);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextActivity);
			finish();
	}
	
	/**
	 * Yes branch of the odometer dialog: rereads the km box, removes history above the new value,
	 * adds the new entry and writes the record. Example: with history 40000 and 45000, a new value
	 * of 42000 leaves 40000 and 42000.
	 */
	private void continueSaving(){
		
		
		KilometersUpdate kmU = new KilometersUpdate();
		DBUpdateKM dbUpdateKM = new DBUpdateKM();

		String text = etKm.getText().toString();
		int km = text.equalsIgnoreCase("") ? 0 : Integer.parseInt(text);

		kmU.carID = masinaID;
		kmU.date= Calendar.getInstance();
		kmU.value = km;
		usageInfo.km_no = km;
		masina.usage_info = usageInfo;
		
		// drop the entries that are higher than the new value
		for (KilometersUpdate deletedKmU : dbUpdateKM.getList(masinaID)){
			if (deletedKmU.value > km){
				dbUpdateKM.delete(deletedKmU.ID);
				analyticsUtils.trackUiAction("kilometri_delete");
			}
		}
		
		dbUpdateKM.add(kmU);
		
		DBMasina dbMasina = new DBMasina();
		dbMasina.update(masina);
		onDataSaved();
	}
	
	/**
	 * No branch: the odometer keeps the km_no already in masina.usage_info, but the vehicle, owner
	 * and date changes from saveData are still written.
	 */
	private void dismissSaving(){
		usageInfo.km_no = masina.usage_info.km_no;
		masina.usage_info = usageInfo;
		
		DBMasina dbMasina = new DBMasina();
		dbMasina.update(masina);
		onDataSaved();
	}
	
	/**
	 * Only builds and shows the dialog; nothing is written until Yes or No is pressed, and closing
	 * the dialog any other way leaves the record unsaved.
	 */
	private void saveWithKmConflict(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	continueSaving();
		        	break;
		        	
		        case DialogInterface.BUTTON_NEGATIVE:
		            dismissSaving();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.KmUpdateConflict)).setPositiveButton(getResources().getString(R.string.Yes),
				dialogClickListener).setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
	}
}
