/*
 * Lets the user add a new car service record, or edit or delete an existing one, with its date,
 * type, kilometers, cost, rating, free-text details and attached photos. Once the views are bound,
 * init fills the two option inputs and calls loadData, which reads the stored service and its
 * picture paths into the form when serviceID is nonzero. The action bar's save button goes through
 * commandDispatched. There validateInput runs first, getFieldsContent then copies the form into
 * the shared service object, and infoContradiction compares it with the car's other services. Only
 * after that is it stored, and updateCarKilometers offers to raise the car's kilometers before the
 * screen closes.
 */
package net.zenvevik.android.solleno.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.models.Service.RatingType;
import net.zenvevik.android.solleno.database.v2.models.Service.ServiceType;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;

@EActivity(R.layout._add_service_activity)
public class AddServiceActivity extends ActivityBaseWhite {
	private static String NO = "Nu", YES = "Da";
	private static String CONFIRMDELETEMESSAGE = "Sunteti sigur ca vreti sa stergeti service-ul ?";
	/**
	 * Both come from the launching intent; serviceID 0 means a new service is being added, and any
	 * other value selects the stored service to edit.
	 */
	@Extra
	protected long carID, serviceID;
	@ViewById(R.id.AddService_ServiceDate)
	protected DateInput serviceDate;
	@ViewById(R.id.AddService_Actions)
	protected EditText serviceActions;
	@ViewById(R.id.AddService_Cost)
	protected EditText serviceCost;
	@ViewById(R.id.AddService_OtherDetails)
	protected EditText serviceOtherDetails;
	@ViewById(R.id.AddService_Location)
	protected EditText serviceLocation;
	@ViewById(R.id.AddService_Mechanic)
	protected EditText serviceMechanic;
	/**
	 * Not injected by annotation; init looks this and serviceType up by id and casts them to their
	 * generic types.
	 */
	protected EnumOptionInput<Service.RatingType> serviceRating;
	@ViewById(R.id.AddService_Kilometers)
	protected EditText serviceKilometers;
	protected EnumOptionInput<Service.ServiceType> serviceType;
	/**
	 * Receives focus in hideKeyboard so no text field keeps it after the keyboard is hidden.
	 */
	@ViewById(R.id.focusStealer)
	public View focusStealer;
	/**
	 * The record being edited or created; loadData sets it, getFieldsContent overwrites its fields
	 * from the form, and saving, deleting and the km check all read it.
	 */
	private Service service;
	/**
	 * Set to 1 or 2 by infoContradiction and read right after in commandDispatched to pick the
	 * warning text.
	 */
	private int CONT_NO;
	private String ALERT_MESSAGE = "KM introdusi sunt mai mari decat ultima valoare salvata in Masina mea.\n"
	+ "Vrei sa actualizezi km cu aceasta valoare si in Masina mea? ", ALERT_MESSAGE2 = " km pe ", ALERT_MESSAGE3 = ")";
	private boolean isFromActivityResult = false;
	
	/**
	 * Picture paths shown under the PICTURE_LIST tag; it may hold empty strings, which
	 * attachPictureData and the save path both drop.
	 */
	private List<String> pictureList = new ArrayList<String>();
	
	private Utils.Errors errorUtils;
	/**
	 * Labels currently shown in error, kept so resetErrors can restore exactly those before a new
	 * check.
	 */
	private List<TextView> errorLabels = new ArrayList<TextView>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on each resume, so it also holds after returning from the photo
		// selector.
		if (serviceID == 0) {
			setTitle(getResources().getString(R.string.ServiceTitle_Add));
		} else {
			setTitle(getResources().getString(R.string.ServiceTitle_Edit));
			analyticsUtils.trackUiAction("service_edit");
		}
		refreshActionBar();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hideKeyboard();
	}
	
	@SuppressLint("NewApi")
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any failure here, such as no view holding focus, is absorbed so focusStealer still takes
		// focus below.
		try {
			View focusedView = getCurrentFocus();
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
		focusStealer.requestFocusFromTouch();
	}
	
	@Click(R.id.btnAddPhotos)
	public void addPhotos() {
		// The current list is handed over so the selector starts from the photos already chosen;
		// its result comes back in onActivityResult.
		PhotoSelectorActivity_.intent(this)
		.extraPictureList(pictureList)
		.hasMainPicture(false)
		.startForResult(PhotoUtils.PHOTO_SELECTOR_RESULT);
	}
	
	@Click(R.id.btnStergeService)
	public void deleteService() {
		// loadData hides the delete button's wrapper in add mode, so this is reached for a service
		// loaded from the database.
		confirmDeleteService(service);
	}
	
	/**
	 * Shares the PICTURE_LIST tag with attachPictureData, so one bind call refreshes both the
	 * visibility and the list.
	 */
	@AttachVisibility(value = R.id.picturesLayout, tag = "PICTURE_LIST")
	public int setPictureListVisibility() {
		return pictureList.size() > 0
				? View.VISIBLE
				: View.GONE;
	}
	
	@AttachListClone(value = R.id.picturesLayout, tag = "PICTURE_LIST")
	public List<String> attachPictureData() {
		List<String> validPictures = new ArrayList<String>();
		for (String pic : pictureList)
			if (!pic.isEmpty())
				validPictures.add(pic);
		// Once at least one photo is attached, the add-photos button's hint switches to the edit
		// wording.
		if (!validPictures.isEmpty())
			((TextView) bindingHelper.getViewById(R.id.btnAddPhotos)).setHint("Editeaza");
		return validPictures;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selector or any other request code leaves the list untouched.
		if (resultCode == RESULT_OK && requestCode == PhotoUtils.PHOTO_SELECTOR_RESULT) {
			isFromActivityResult = true;
			// The selector returns the whole list, so the old entries are replaced rather than
			// merged.
			pictureList.clear();
			Bundle bundle = data.getExtras();
			pictureList.addAll(bundle.getStringArrayList(PhotoSelectorActivity.PICTURE_LIST));
			
			bindingHelper.bind("PICTURE_LIST");
		}
	}
	
	protected void loadData() {
		if (serviceID != 0) { // Editare service existent
			service = new DBService().get(serviceID);
			pictureList = new DBServicePictures().getAll(serviceID);
		}
		// If serviceID was nonzero but the lookup returned null, this falls to the add branch and
		// a blank Service is created.
		if (service != null) {
			if (service.type != null) {
				serviceType.setValue(service.type);
			}
			if (service.doneDate != null) {
				serviceDate.setValue(service.doneDate);
			}
			if (service.actions != null) {
				serviceActions.setText(service.actions);
			}
			if (service.otherDetails != null) {
				serviceOtherDetails.setText(service.otherDetails);
			}
			serviceLocation.setText(service.location);
			serviceMechanic.setText(service.mechanicName);
			if (service.rating != RatingType.EMPTY) {
				serviceRating.setValue(service.rating);
			}
			// Zero kilometers or cost is shown as an empty field, the same form getFieldsContent
			// turns back into 0.
			if (service.kilometers != 0) {
				serviceKilometers.setText(Long.toString(service.kilometers));
			} else {
				serviceKilometers.setText("");
			}
			if (service.cost != 0) {
				serviceCost.setText(Long.toString(service.cost));
			} else {
				serviceCost.setText("");
			}
		} else { // Adaugare service nou
			service = new Service();
			findViewById(R.id.btnStergeWrapper).setVisibility(View.GONE);
		}
		attachData();
	}
	
	@AfterViews
	protected void init() {
		// Both option inputs must be configured here before loadData, which sets their values.
		serviceType = (EnumOptionInput<ServiceType>) findViewById(R.id.AddService_ServiceType);
		serviceType.setContent(ServiceType.class, ServiceType.values());
		ArrayList<RatingType> filteredContent = new ArrayList<RatingType>();
		for (RatingType tmp : RatingType.values()) {
			// Rating entries with type id 0 are left out of the choices; when no rating is picked,
			// getFieldsContent stores RatingType.EMPTY.
			if (tmp.getTypeId() != 0)
				filteredContent.add(tmp);
		}
		serviceRating = (EnumOptionInput<RatingType>) findViewById(R.id.AddService_Rating);
		serviceRating.setContent(RatingType.class, filteredContent.toArray(new RatingType[0]));
		loadData();
	}
	
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_save_button;
	}
	
	@Override
	public void commandDispatched(Command command) {
		// Only the save button is handled here; every other command goes to the base class.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			if (validateInput()) {
				// Must come before infoContradiction, which compares the other services against
				// the date and kilometers copied into service here.
				getFieldsContent();
				DBServicePictures dbServicePictures;
				DBService dbService;
				long id;
				List<String> validPictures = new ArrayList<String>();
				for (String pic : pictureList)
					if (!pic.isEmpty())
						validPictures.add(pic);
				if (!infoContradiction()) {
					// In edit mode the existing row is updated and its pictures are written under
					// service.ID; in add mode the id returned by add keys the pictures.
					if (serviceID != 0) {
						new DBService().update(service);
						dbServicePictures = new DBServicePictures();
						dbServicePictures.add(service.ID, validPictures);
					} else {
						dbService = new DBService();
						id = dbService.add(service);
						dbServicePictures = new DBServicePictures();
						dbServicePictures.add(id, validPictures);
					}
					analyticsUtils.trackUiAction("service_save");
					// Closing the activity is left to updateCarKilometers, which may first show a
					// dialog.
					updateCarKilometers();
				} else {
					// Validation just passed, so this only clears the list before the date and
					// kilometer labels are marked as the conflicting pair.
					resetErrors();
					errorLabels.add((TextView)findViewById(R.id.AddService_tvDate));
					errorLabels.add((TextView)findViewById(R.id.AddService_tvKilometers));
					
					for (TextView label : errorLabels) {
						getErrorUtils().setInError(label);
					}

					String message;
					if (CONT_NO == 1) {
						message = getResources()
								.getString(R.string.Service_InfoContradictionMessage1);
					} else {
						message = getResources()
								.getString(R.string.Service_InfoContradictionMessage2);
					}
					Utils.showToast(this, message);
				}
			} else {
				Utils.showToast(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage));
			}
		} else {
			super.commandDispatched(command);
		}
	}
	
	private void confirmDeleteService(final Service currentService) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// Only the positive button acts; the negative one just lets the dialog close.
					case DialogInterface.BUTTON_POSITIVE:
						analyticsUtils.trackUiAction("service_delete");
						new DBService().delete(currentService.ID);
						finish();
						break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(CONFIRMDELETEMESSAGE)
				.setPositiveButton(YES, dialogClickListener)
				.setNegativeButton(NO, dialogClickListener).show();
	}
	
	/**
	 * With no km record for the car, the user is asked only when the entered km is greater than
	 * the km saved on the car. Otherwise the entered km is
	 * compared with the first entry of the list, and the user is asked only when it is strictly
	 * greater. Equal or smaller values close the screen at once.
	 */
	private void updateCarKilometers() {
		List<KilometersUpdate> kilometersUpdateList = new net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM().getList(carID);
		if (kilometersUpdateList.size() == 0) {
			// For example, with the car at 40000 km and a service entered at 45000 km, the dialog
			// appears. Choosing yes adds a km record of 45000 dated now and sets the car's km_no
			// to 45000, and either answer closes the screen.
			if (service.kilometers <= new net.zenvevik.android.solleno.database.v2.tables.DBMasina().get(carID).usage_info.km_no) {
				finish();
				return;
			}
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("Update km");
			alertDialog.setMessage(ALERT_MESSAGE);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					KilometersUpdate newKmUpdate = new KilometersUpdate();
					newKmUpdate.value = service.kilometers;
					newKmUpdate.carID = carID;
					newKmUpdate.date = Calendar.getInstance();
					new net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM().add(newKmUpdate);
					Masina currentCar = new net.zenvevik.android.solleno.database.v2.tables.DBMasina().get(carID);
					currentCar.usage_info.km_no = service.kilometers;
					new net.zenvevik.android.solleno.database.v2.tables.DBMasina().update(currentCar);
					finish();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, NO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
		} else {
			// Only the entry at index 0 is compared; the rest of the list is not read.
			KilometersUpdate kmUpdate = kilometersUpdateList.get(0);
			if (service.kilometers > kmUpdate.value) {
				AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
				alertDialog.setTitle("Update km");
				alertDialog.setMessage(ALERT_MESSAGE);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KilometersUpdate newKmUpdate = new KilometersUpdate();
						newKmUpdate.value = service.kilometers;
						newKmUpdate.carID = carID;
						newKmUpdate.date = Calendar.getInstance();
						new net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM().add(newKmUpdate);
						Masina currentCar = new net.zenvevik.android.solleno.database.v2.tables.DBMasina().get(carID);
						currentCar.usage_info.km_no = service.kilometers;
						new net.zenvevik.android.solleno.database.v2.tables.DBMasina().update(currentCar);
						finish();
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
			} else {
				finish();
			}
		}
	}

	private Utils.Errors getErrorUtils() {
		// Created on first use and then reused, so marking and restoring labels go through one
		// instance.
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		return errorUtils;
	}
	
	private boolean validateInput() {
		boolean valid = true;
		
		((View)findViewById(R.id.AddService_rootView)).scrollTo(0, 0);
		
		// Clears marks from the previous attempt so a corrected field no longer shows as wrong.
		resetErrors();
		
		if (serviceType.getValue() == null) {
			errorLabels.add((TextView)findViewById(R.id.AddService_tvServiceType));
		}
		
		if (serviceDate.getValue() == null) {
			errorLabels.add((TextView)findViewById(R.id.AddService_tvDate));
		} else if (!isFromPast(serviceDate.getValue())) {
			errorLabels.add((TextView)findViewById(R.id.AddService_tvDate));
		}
		
		// A cost that fails to parse as an int sets valid to false; an empty cost is allowed and
		// later saved as 0.
		if (!serviceCost.getText().toString().isEmpty()) {
			try {
				Integer.parseInt(serviceCost.getText().toString());
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
		
		// Nine or more characters are rejected, so an all-digit entry has at most eight digits,
		// below 100000000, and fits an int for the parse in getFieldsContent.
		if (serviceKilometers.getText().toString().length() >= 9) {
			errorLabels.add((TextView)findViewById(R.id.AddService_tvKilometers));
		}
		
		// Maintenance services need kilometers; other types may leave the field empty, and it is
		// then saved as 0.
		if (serviceType.getValue() == ServiceType.MAINTENANCE &&
				serviceKilometers.getText().toString().isEmpty()) {
			errorLabels.add((TextView)findViewById(R.id.AddService_tvKilometers));
		}
		
		// Any collected label makes the input invalid and is marked, so the user sees every
		// failing field at once.
		if (errorLabels.size() > 0) {
			valid = false;
			
			for (TextView label : errorLabels) {
				getErrorUtils().setInError(label);
			}
		}
		
		return valid;
	}
	
	private void resetErrors() {
		for (TextView label : errorLabels) {
			getErrorUtils().restoreFromError(label);
		}
		
		errorLabels.clear();
	}
	
	private boolean isFromPast(Calendar date) {
		// A null date counts as not in the past.
		if (date == null) {
			return false;
		}
		
		// Data este in viitor daca este dupa currentDate
		return date.before(Calendar.getInstance());
	}
	
	/**
	 * Checks the service against every other saved service of the same car (its own stored copy
	 * would contradict an edit that corrects both date and km). Stops at the first conflict and
	 * records its kind in CONT_NO: 1 when a later service has fewer km, 2 when an earlier one has more. For example, a service on 10 March with 50000
	 * km conflicts with one on 1 April at 48000 km.
	 */
	private boolean infoContradiction() {
		List<Service> serviceList = new net.zenvevik.android.solleno.database.v2.tables.DBService().getList(carID);
		for (Service tmpService : serviceList) {
			if (tmpService.ID == service.ID) continue;
			/// Conditiile se pot simplifica
			if (tmpService.doneDate.after(service.doneDate)) { // Fata de service-uri din viitor
				if (tmpService.kilometers < service.kilometers) {
					CONT_NO = 1;
					return true;
				}
			}
			
			if (tmpService.doneDate.before(service.doneDate)) { // Fata de service-uri din trecut
				if (tmpService.kilometers > service.kilometers) {
					CONT_NO = 2;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The parse calls rely on validateInput having run first, which rejects a cost that is not an
	 * int.
	 */
	private void getFieldsContent() {
		service.carId = carID;
		service.type = serviceType.getValue();
		service.doneDate = serviceDate.getValue();
		if (!serviceKilometers.getText().toString().isEmpty()) {
			service.kilometers = Integer.parseInt(serviceKilometers.getText().toString());
		} else {
			service.kilometers = 0;
		}
		if (!serviceCost.getText().toString().isEmpty()) {
			service.cost = Integer.parseInt(serviceCost.getText().toString());
		} else {
			service.cost = 0;
		}
		// No rating chosen is stored as RatingType.EMPTY, which loadData skips when refilling the
		// form.
		if (serviceRating.getValue() != null) {
			service.rating = serviceRating.getValue();
		} else {
			service.rating = RatingType.EMPTY;
		}
		service.actions = serviceActions.getText().toString();
		service.otherDetails = serviceOtherDetails.getText().toString();
		service.location = serviceLocation.getText().toString();
		service.mechanicName = serviceMechanic.getText().toString();
	}
}
