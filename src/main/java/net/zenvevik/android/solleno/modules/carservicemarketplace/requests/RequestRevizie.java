/*
 * Form for a service request (type id 1, "Revizie") covering county, city, car, engine cc, km,
 * fuel, kW, VIN and phone, either new or editing an existing request. Fields are filled by the
 * annotated binding methods, which pass editedCerere and masina to RequestUtils and run again
 * whenever attachData is called. On continue, validData flags bad fields. If they pass, the VIN is
 * written to the local car record. An edited request is then sent with API.renewRequest or
 * API.editRequest. A new one is copied into CSMDataStore for the summary screen. Picking a car
 * reloads masina and rebinds, and changing the county resets the city picker.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.Preferences;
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
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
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

@EActivity(R.layout.mr_car_service_marketplace__request_revizie)
public class RequestRevizie extends ActivityBaseWhite {


	@ViewById(R.id.csm_judet) OptionInput csmJudet;
	@ViewById(R.id.csm_judet_label) TextView csmJudetLabel;
	@ViewById(R.id.csm_district) OptionInput csmDistrict;
	@ViewById(R.id.csm_district_label) TextView csmDistrictLabel;
	@ViewById(R.id.csm_masina) OptionInput csmMasina;
	@ViewById(R.id.csm_select_car_tv) TextView csmMasinaLabel;
	@ViewById(R.id.csm_cmc) EditText csmCMC;
	@ViewById(R.id.csm_cmc_label) TextView csmCMCLabel;
	@ViewById(R.id.csm_km_bord) EditText csmKmBord;
	@ViewById(R.id.csm_km_bord_label) TextView csmKmBordLabel;

	@ViewById(R.id.sp_fuel) EnumOptionInput csmFuel;

	@ViewById(R.id.csm_kw) EditText csmKW;
	@ViewById(R.id.csm_kw_label) TextView csmKWLabel;
	@ViewById(R.id.csm_vin) EditText csmVIN;
	@ViewById(R.id.csm_vin_label) TextView csmVINLabel;

	@ViewById(R.id.csm_tel) EditText csmTel;
	@ViewById(R.id.csm_tel_label) TextView csmTelLabel;
	/**
	 * Labels flagged by the last validData run; resetErrors restores and clears them before each
	 * new run so old flags don't linger.
	 */
	private ArrayList<TextView> errorLabels = new ArrayList<TextView>();
	private Utils.Errors errorUtils;
	/**
	 * Car whose stored data fills the form: the current vehicle from Preferences at first,
	 * replaced when another car is picked.
	 */
	private Masina masina;
	DBMasina dbMasina = new DBMasina();
	/**
	 * Set in doAfter when a request is being edited; on continue it selects the API path instead
	 * of the summary screen.
	 */
	private boolean onEditMode = false;
	@Extra Cerere editedCerere;
	/**
	 * When true while editing, continue calls renewRequest instead of editRequest.
	 */
	@Extra Boolean needsRenewing = false;
	/**
	 * Toggled by the service-history row and sent with the request.
	 */
	private boolean attachServiceHistoryCheckbox = false;

	/**
	 * The same view as csmFuel, looked up again in doAfter; validData checks this reference while
	 * the send paths read csmFuel.
	 */
	EnumOptionInput<VehicleFuel> spFuel;
	@ViewById(R.id.tv_fuel) TextView tvFuel;

	/**
	 * Free-text description, seeded from the edited request and replaced by a DetaliiSuplimentare
	 * result.
	 */
	private String extraDetails = "";

	/**
	 * masina is loaded before attachData so the text bindings see it, and before setDistrictData,
	 * which falls back to the owner's county.
	 */
	@AfterViews
	public void doAfter() {
		setTitle("Cerere Revizie");
		Preferences p = new Preferences(this);
		masina = dbMasina.get(p.getCurrentVehicleID());
		restoreErrorLabels();
		attachData();
		setDistrictData();
		spFuel = (EnumOptionInput) findViewById(R.id.sp_fuel);
		spFuel.setContent(VehicleFuel.class, VehicleFuel.values());
		RequestUtils.addCarList(getContext(), csmMasina);
		csmMasina.addListener(this);
		if(editedCerere != null) {
			onEditMode = true;
			extraDetails = editedCerere.description;
			setTitle("Editeaza revizie auto");
		}
		// The delete row's visibility is also set here directly, besides the
		// attachDeleteVisibility binding.
		findViewById(R.id.csm_sterge_ll).setVisibility(RequestUtils.addDeleteVisibility(editedCerere));
	}

	/**
	 * County preselection tries the edited request's location first, then the car owner's county;
	 * ids are turned into strings for the lookup. The city picker stays disabled unless a county
	 * is found, and a city is preselected only when editing, so a new request leaves it empty.
	 * Example: a new request whose owner county is 12 selects district "12" and lists its cities
	 * with none chosen.
	 */
	void setDistrictData() {
		csmJudet.setContent(CSMDataStore.getInstance().districts.toArray(new CSMDistrict[CSMDataStore.getInstance().districts.size()]));
		csmJudet.addListener(this);
		csmDistrict.addListener(this);
		csmDistrict.setEnabled(false);
		CSMDistrict judet = null;
		if(editedCerere != null)judet = CSMDataStore.getInstance().getDistrictById(editedCerere.location + "");
		if(judet == null && masina != null && masina.owner_info != null) {
			judet = CSMDataStore.getInstance().getDistrictById(masina.owner_info.county+"");
		}

		if(judet != null) {
			csmJudet.setValue(judet);
			csmDistrict.setContent(judet.cities.toArray(new CSMCity[judet.cities.size()]));
			csmDistrict.setEnabled(true);
			CSMCity city = null;
			if(editedCerere != null)city = judet.getCityById(editedCerere.localityID+"");
			csmDistrict.setValue(city);
		}
	}

	@AttachVisibility(R.id.csm_sterge_ll)
	public int attachDeleteVisibility() {
		Log.e("REQUEST REVIZIE", "*********** attachDeleteVisibility ****************");
		return RequestUtils.addDeleteVisibility(editedCerere);
	}

	@AttachVisibility(R.id.csm_titlu)
	public int attachTitleVisibility() {
		return RequestUtils.addTitleVisibility(editedCerere, (TextView) findViewById(R.id.csm_titlu));
	}

	@AttachVisibilities({R.id.csm_model, R.id.csm_model_label})
	public int attachCarModelYearVisibilities() {
		return RequestUtils.addCarModelYearVisibility(editedCerere);
	}

	@AttachVisibilities({R.id.csm_select_car_rl, R.id.csm_select_car_tv})
	public int attachSelectCarVisibilities() {
		return RequestUtils.addSelectCarVisibility(editedCerere);
	}

	@AttachText(R.id.csm_an_fabricatie)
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

	@AttachText(R.id.csm_model)
	public String setNumeMasina() {
		return RequestUtils.addCarName(editedCerere, masina);
	}

	@AttachVisibility(R.id.csm_attach_service_history)
	public int attachServiceVisibility() {
		return RequestUtils.attachServiceVisibility(masina);
	}

	/**
	 * When editing, only the request's car_fuel counts and a negative value gives null even if the
	 * car has a fuel; otherwise the car's fuel is used when it is 0 or more.
	 */
	@AttachInputValue(R.id.sp_fuel)
	public Object getFuelType() {
		if(editedCerere != null) {
			if(editedCerere.car_fuel > -1){
				return RequestUtils.getFuel(editedCerere.car_fuel);
			}

		} else if (masina != null && masina.vehicle_info != null && masina.vehicle_info.fuel > -1) {
			return RequestUtils.getFuel(masina.vehicle_info.fuel);
		}

		return null;
	}



	@Click(R.id.csm_attach_service_history)
	public void clickServiceHistory(){
		// The image is swapped by hand to match the flag, so no rebinding is needed.
		attachServiceHistoryCheckbox = !attachServiceHistoryCheckbox;
		ImageView chekBox =  (ImageView)bindingHelper.getViewById(R.id.csm_attach_service_history_checkbox);
		chekBox.setImageResource(attachServiceHistoryCheckbox? R.drawable.csm_checkbox_checked: R.drawable.csm_checkbox_unchecked);
	}

	@Click(R.id.csm_detalii_suplimentare)
	public void clickDetaliiSuplimentare() {
		// Request code 1 is what onActivityResult checks to take the returned text.
		DetaliiSuplimentare_.intent(this).extraDetails(extraDetails).startForResult(1);
	}

	@Click(R.id.csm_sterge)
	public void clickSterge() {
		RequestUtils.deleteWithDialog(getContext(), editedCerere, this);
	}

	/**
	 * Only an OK result for request 1 replaces extraDetails; a cancel keeps the earlier text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			if(resultCode == RESULT_OK) {
				extraDetails = data.getStringExtra(DetaliiSuplimentare.EXTRA_DETAILS);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picking a car reloads it by ID, reruns all bindings so the fields show that car, shows the
	 * year row and moves the county to the owner's county or clears it, then resets the city. A
	 * cleared car selection changes nothing.
	 */
	@Override
	public void propertyChanged(PropertyChange pc) {
		if(pc.confirmIssuer(csmJudet)) {
			onDistrictChanged();
		} else if (pc.confirmIssuer(csmMasina)){
			if(csmMasina.getValue() != null) {
				masina = dbMasina.get(((Masina) csmMasina.getValue()).ID);
				attachData();
				findViewById(R.id.csm_an_fabricatie_rl).setVisibility(View.VISIBLE);
				if(masina != null && masina.owner_info != null) csmJudet.setValue(CSMDataStore.getInstance().getDistrictById(masina.owner_info.county+""));
				else csmJudet.setValue(null);
				onDistrictChanged();
			}
		}
		super.propertyChanged(pc);
	}

	/**
	 * The city is cleared first so a city from the previous county cannot stay selected; with no
	 * county the city picker is disabled.
	 */
	void onDistrictChanged() {
		CSMDistrict district = (CSMDistrict) csmJudet.getValue();
		csmDistrict.setValue(null);
		if(district != null) {
			csmDistrict.setContent(district.cities.toArray(new CSMCity[district.cities.size()]));
			csmDistrict.setEnabled(true);
		} else csmDistrict.setEnabled(false);
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_continue_button;
	}
	/**
	 * A non-empty VIN overwrites the car's stored chassis, creating vehicle_info if absent; an
	 * empty field leaves it as it was.
	 */
	void updateCarInfo(){
		if(masina != null){
			DBMasina dbMasina = new DBMasina();
			if(masina.vehicle_info == null) masina.vehicle_info = new VehicleInfo();
			if(csmVIN.getText().toString().length()>0) masina.vehicle_info.chassis = csmVIN.getText().toString();
			dbMasina.update(masina);
		}
	}
	@Override
	public void commandDispatched(Command command) {
		// Both edit callbacks dismiss the progress dialog; success marks ViewOffersActivity for
		// refresh and closes, while an error keeps the form open with a toast.
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			analyticsUtils.trackUiAction("csm_continue");
			if(validData()) {
				updateCarInfo();
				if(onEditMode) {
					final ProgressDialog progressDialog = new ProgressDialog(getContext());
					progressDialog.setMessage("Salvare date");
					progressDialog.show();
					// Renewing sends the request's stored car_cc and parses kW as a long, while
					// editing parses cc and kW from the form as ints.
					if(needsRenewing)
						API.renewRequest(getContext(),editedCerere.title,
								editedCerere.ID,
								((CSMDistrict)csmJudet.getValue()).getNumericTypeId(),
								((CSMCity)csmDistrict.getValue()).getNumericTypeId(),
								extraDetails,
								RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(),
								editedCerere.car_cc,
								Long.parseLong(csmKmBord.getText().toString()),
								Long.parseLong(csmKW.getText().toString()),
								csmVIN.getText().toString(),
								csmTel.getText().toString(),
								attachServiceHistoryCheckbox,
								0L, new WebRequest.WebRequestListener() {
							@Override
							public void onRequestSuccessful(WebRequest.Response response) {
								progressDialog.dismiss();
								ViewOffersActivity.needsRefresh = true;
								finish();
							}

							@Override
							public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
								progressDialog.dismiss();
								Toast.makeText(getContext(), "Nu a putut fi prelungita oferta", Toast.LENGTH_SHORT).show();
							}
						});
					else API.editRequest(getContext(),editedCerere.title,
							editedCerere.ID,
							((CSMDistrict)csmJudet.getValue()).getNumericTypeId(),
							((CSMCity)csmDistrict.getValue()).getNumericTypeId(),
							extraDetails,
							RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId(),
							Integer.parseInt(csmCMC.getText().toString()),
							Long.parseLong(csmKmBord.getText().toString()),
							Integer.parseInt(csmKW.getText().toString()),
							csmVIN.getText().toString(),
							csmTel.getText().toString(),
							attachServiceHistoryCheckbox,
							0L, new WebRequest.WebRequestListener() {
						@Override
						public void onRequestSuccessful(WebRequest.Response response) {
							progressDialog.dismiss();
							ViewOffersActivity.needsRefresh = true;
							finish();
						}

						@Override
						public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
							progressDialog.dismiss();
							Toast.makeText(getContext(), "A aparut o eroare la salvare", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					saveData();
					RequestSummary_.intent(this).start();
					// The summary is started either way; this form is finished only when a user
					// object exists and is not logged in, so a logged-in user can come back to it.
					User u = DataStore.getInstance().user;
					if (u != null && !u.loggedIn) finish();
				}
			} else
				Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
		} else
			super.commandDispatched(command);
	}

	/**
	 * Every failing field's label is collected rather than stopping at the first, then all are
	 * marked together.
	 */
	private boolean validData() {
		resetErrors();
		if(csmJudet.getValue() == null) {
			errorLabels.add(csmJudetLabel);
		}
		if(csmDistrict.getValue() == null) {
			errorLabels.add(csmDistrictLabel);
		}
		if(csmKmBord.getText().toString() == null || csmKmBord.getText().toString().isEmpty()) {
			errorLabels.add(csmKmBordLabel);
		}
		if(csmCMC.getText().toString() == null || csmCMC.getText().toString().isEmpty()) {
			errorLabels.add(csmCMCLabel);
		}
		if(csmKW.getText().toString() == null || csmKW.getText().toString().isEmpty()) {
			errorLabels.add(csmKWLabel);
		}
		if(csmTel.getText().toString() == null || csmTel.getText().toString().isEmpty()) {
			errorLabels.add(csmTelLabel);
		} else {
			// Length is the only phone check: 9 characters fail, 10 or more pass.
			if(csmTel.getText().toString().length() < 10){
				errorLabels.add(csmTelLabel);
			}
		}

		// VIN is optional; if given it must be exactly 17 characters, so 16 or 18 are flagged.
		if(csmVIN.getText().toString() != null && !csmVIN.getText().toString().isEmpty()){
			if(csmVIN.getText().toString().length() != 17){
				errorLabels.add(csmVINLabel);
			}
		}

		if(spFuel.getValue() == null)
			errorLabels.add(tvFuel);

		//WE ONLY VALIDATE CAR IF REQUEST IS NEW
		if(editedCerere == null) {
			if(csmMasina.getText()==null || csmMasina.getText().toString().isEmpty())
				errorLabels.add(csmMasinaLabel);
		}
		// Example: phone "07123" plus a 16-character VIN adds two labels, so the result is false.
		boolean valid = errorLabels.size() <= 0;
		if(!valid) {
			for(TextView errorLabel : errorLabels) {
				getErrorUtils().setInError(errorLabel);
			}
		}
		return valid;
	}

	/**
	 * Clears a field's error look as soon as the user touches it: typing in km, or clicking the
	 * county, city or car picker. Other flagged fields stay marked until the next validData run.
	 */
	private void restoreErrorLabels() {
		restoreErrorOnClick(csmKmBord, R.id.csm_km_bord_label);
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

	private void restoreFromError(int id) {
		getErrorUtils().restoreFromError((TextView) findViewById(id));
	}

	/**
	 * The id is the label's, not the EditText's; the label is restored on both onTextChanged and
	 * afterTextChanged.
	 */
	private void restoreErrorOnClick(EditText editText, final int id) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				restoreFromError(id);
			}

			@Override
			public void afterTextChanged(Editable s) {
				restoreFromError(id);
			}
		});
	}

	private void resetErrors() {
		for(TextView errorLabel : errorLabels) {
			getErrorUtils().restoreFromError((errorLabel));
		}
		errorLabels.clear();
	}

	/**
	 * One Utils.Errors is made on first use and reused afterwards.
	 */
	private Utils.Errors getErrorUtils() {
		errorUtils = errorUtils == null ? new Utils.Errors(this) : errorUtils;
		return errorUtils;
	}

	/**
	 * Copies validated form values into CSMDataStore for the summary screen; the number parses
	 * rely on validData having required cc, kW and km to be non-empty.
	 */
	private void saveData() {
		CSMDataStore.getInstance().tip_cerere_id = 1;
		CSMDataStore.getInstance().tip_cerere = "Revizie";
		CSMDataStore.getInstance().judet = (CSMDistrict) csmJudet.getValue();
		CSMDataStore.getInstance().oras = (CSMCity) csmDistrict.getValue();

		CSMDataStore.getInstance().cmc = Integer.parseInt(((TextView) bindingHelper.getViewById(R.id.csm_cmc)).getText().toString());
		CSMDataStore.getInstance().kw = Integer.parseInt(((TextView) bindingHelper.getViewById(R.id.csm_kw)).getText().toString());
		CSMDataStore.getInstance().km = Long.parseLong(((TextView) bindingHelper.getViewById(R.id.csm_km_bord)).getText().toString());
		CSMDataStore.getInstance().fuel = RequestUtils.getFuelID(csmFuel.getValue().toString()).getFuelId();
		CSMDataStore.getInstance().vin = ((TextView) bindingHelper.getViewById(R.id.csm_vin)).getText().toString();
		CSMDataStore.getInstance().phone = ((TextView) bindingHelper.getViewById(R.id.csm_tel)).getText().toString();
		CSMDataStore.getInstance().descriere = extraDetails;
		CSMDataStore.getInstance().attach_service_history = attachServiceHistoryCheckbox;
		// The car is stored only for a new request; if reading it throws, the error is logged, a
		// toast is shown and the store's car is left as it was.
		if(editedCerere == null) {
			try{
				CSMDataStore.getInstance().masina = dbMasina.get(((Masina)csmMasina.getValue()).ID);
			}catch (Exception ex) {
				Logger.e(ex);
				Toast.makeText(getContext(), "Nu a putut fi salvata cererea pe masina curenta", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
