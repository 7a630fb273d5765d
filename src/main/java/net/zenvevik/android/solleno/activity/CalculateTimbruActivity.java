/*
 * Runs a screen that collects vehicle data (category, fuel, pollution norm, age, engine capacity
 * and CO2 emissions), checks it, passes it to DateTimbruMediu.process and shows the exchange rate
 * and the EUR and RON amounts. The screen switches between an editable form and a read-only result
 * view through switchEditableData. The calculate button and the action bar right button both call
 * it, and showRecalculate decides which action bar layout is supplied. validatedInput marks error
 * labels, and the listeners set up in attachData clear them. Choosing a pollution norm can lock
 * the CO2 field at 0 through propertyChanged.
 */
package net.zenvevik.android.solleno.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.DateTimbruMediu;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.Notifier;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.TextInput;

@EActivity(R.layout._calculate_timbru_activity)
public class CalculateTimbruActivity extends ActivityBaseWhite {

	@ViewById(R.id.categorieAuto)
	public EnumOptionInput spCategorieAuto;

	@ViewById(R.id.combustibil)
	public EnumOptionInput spCombustibil;

	@ViewById(R.id.normaPoluare)
	public EnumOptionInput spNormaPoluare;

	@ViewById(R.id.vechime)
	public EnumOptionInput spVechime;

	@ViewById(R.id.emisiiCo2)
	public TextInput emisiiCo2;

	@ViewById(R.id.categorieCmc)
	public TextInput cmc;

	@ViewById(R.id.root_view)
	public View rootView;

	/**
	 * Created on first use by getErrorUtils, so read it through that method rather than directly.
	 */
	private Utils.Errors errorUtils;

	@ViewById(R.id.btn_calc)
	public View btnCalculate;

	@ViewById(R.id.cursValutar)
	public TextView cursValutar;

	@ViewById(R.id.pretFinal)
	public TextView pretFinal;

	@ViewById(R.id.pretTaxa)
	public TextView pretTaxa;

	@ViewById(R.id.tvCategorieAuto)
	public TextView tvCategorieAuto;

	@ViewById(R.id.tvCategorieCmc)
	public TextView tvCategorieCmc;

	@ViewById(R.id.tvCombustibil)
	public TextView tvCombustibil;

	@ViewById(R.id.tvNormaPoluare)
	public TextView tvNormaPoluare;

	@ViewById(R.id.tvVechime)
	public TextView tvVechime;

	@ViewById(R.id.tvEmisiiCo2)
	public TextView tvEmissiCo2;

	@ViewById(R.id.taxaPoluare)
	public View taxaPoluare;

	@ViewById(R.id.focusStealer)
	public View focusStealer;

	/**
	 * True only while the result view is shown; getActinobarRightLayoutID reads it to decide
	 * whether the recalculate button appears.
	 */
	private boolean showRecalculate = false;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Mark the push notification entry as viewed
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications notifications = new DBNotifications();
			// If the push_entry extra is missing, the lookup falls back to id 0.
			notifications.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// SolleNoActivity.intent is static state shared with another activity, and it is checked
		// on every resume.
		if (SolleNoActivity.intent != null) {
			Logger.d("onResume().intent.getExtras(): "
					+ SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: "
					+ SolleNoActivity.intent.getBooleanExtra("pushnotification",
						false));
			Logger.e("onResume().pushnotification data: "
					+ SolleNoActivity.intent.getExtras());
			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false) == true) {
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				// Clearing the shared intent after forwarding it stops later resumes from
				// launching it again.
				SolleNoActivity.intent = null;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.cancel(SollenoApplication.notificationId - 1);
				Logger.e("END onCreate().createNotification");
			}

		}
	}

	@AfterViews
	public void doInit() {
		attachData();
		emisiiCo2.setFocusThief(focusStealer);
		cmc.setFocusThief(focusStealer);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs whenever window focus changes, so the keyboard is hidden and focus moves to
		// focusStealer each time the window gains or loses focus.
		hideKeyboard();
	}

	@Override
	protected void attachData() {
		// Each selector's click listener clears the error mark on its own label, and
		// validatedInput uses the same label ids. If a pairing changes in one place, it must
		// change in the other.
		spCategorieAuto.setContent(DateTimbruMediu.CategorieAuto.class,
				DateTimbruMediu.CategorieAuto.values());
		spCategorieAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_chassis_sno);

			}
		});
		// Only the category starts with a value (M1). The other selectors start empty, so
		// validatedInput flags them until the user picks a value.
		spCategorieAuto.setValue(DateTimbruMediu.CategorieAuto.M1);
		spCombustibil.setContent(DateTimbruMediu.Combustibil.class,
				DateTimbruMediu.Combustibil.values());
		spCombustibil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_power);

			}
		});
		spVechime.setContent(DateTimbruMediu.VehicleAge.class, DateTimbruMediu.VehicleAge.values());
		spVechime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_color);

			}
		});
		spNormaPoluare.setContent(DateTimbruMediu.NormaPoluare.class,
				DateTimbruMediu.NormaPoluare.values());
		spNormaPoluare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromError(R.id.tv_fuel);

			}
		});
		// Registers this activity so propertyChanged receives pollution norm changes.
		spNormaPoluare.addListener(this);
		this.cmc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				restoreFromError(R.id.tv_cylinder_capacity);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.emisiiCo2
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Runs on both focus gain and focus loss. A "0" set by propertyChanged is
						// therefore cleared, and validatedInput then flags the empty field until
						// the user types a value.
						if (emisiiCo2.getText().toString().equals("0"))
							emisiiCo2.setText("");

					}
				});

		this.emisiiCo2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				restoreFromError(R.id.div_ownerinfo);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Click(R.id.btn_calc)
	public void calculateTaxa() {
		// When the input fails validation, only the error labels are marked and the screen stays
		// in form mode.
		if (validatedInput()) {
			analyticsUtils.trackUiAction("timbru_mediu_calculeaza");
			/*
			 * Switch edittable elements in non-editable
			 */
			switchEditableData();

			/*
			 * Set inputs in non editable TextViews
			 */
			tvCategorieAuto.setText(spCategorieAuto.getText());
			tvCategorieCmc.setText(cmc.getText());
			tvCombustibil.setText(spCombustibil.getText());
			tvNormaPoluare.setText(spNormaPoluare.getText());
			tvVechime.setText(spVechime.getText());
			tvEmissiCo2.setText(emisiiCo2.getText());

			DateTimbruMediu timbru = new DateTimbruMediu();
			// Neither parseInt call can throw here, because validatedInput has already parsed both
			// fields and returned false on any failure.
			DateTimbruMediu.TimbruMediuResponse response = timbru.process(
					(DateTimbruMediu.CategorieAuto) spCategorieAuto.getValue(),
					(DateTimbruMediu.Combustibil) spCombustibil.getValue(),
					Integer.parseInt(cmc.getText().toString()),
					(DateTimbruMediu.VehicleAge) spVechime.getValue(),
					(DateTimbruMediu.NormaPoluare) spNormaPoluare.getValue(),
					emisiiCo2.getText().toString().isEmpty() ? 0
							: Integer.parseInt(emisiiCo2.getText()
									.toString()));
			DecimalFormat twoDForm = new DecimalFormat("#.00");
			// The screen is already in result mode at this point. On a null response the result
			// texts keep whatever they last showed.
			if (response == null) {
				Notifier.alert(this, "Eroare",
						"Va rugam sa verificati valorile si sa incercati din nou.");
			} else {
				cursValutar.setText(twoDForm.format(roundTwoDecimals(response.curs_valutar))
						+ " RON/EUR");
				pretTaxa.setText(twoDForm.format(roundTwoDecimals(response.pret_euro))
						+ " EUR");
				pretFinal.setText(twoDForm.format(roundTwoDecimals(response.pret_ron))
						+ " RON");
				// Posting the scroll defers it until after layout, so the newly visible result
				// section has been measured before the scroll. The cast requires rootView to be a
				// ScrollView.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						((ScrollView) rootView).fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}

		}

	}

	/**
	 * Gathers every failing label before marking any of them. The capacity or emissions label can
	 * be added twice, once for being empty and once for failing to parse, which just marks the
	 * same label again.
	 */
	private boolean validatedInput() {
		boolean retVal = true;
		List<TextView> errors = new ArrayList<TextView>();

		if (spCategorieAuto.getValue() == null) {
			errors.add((TextView) findViewById(R.id.tv_chassis_sno));
		}

		if (spNormaPoluare.getValue() == null) {
			errors.add((TextView) findViewById(R.id.tv_fuel));
		}

		if (spVechime.getValue() == null) {
			errors.add((TextView) findViewById(R.id.tv_color));
		}

		if (spCombustibil.getValue() == null) {
			errors.add((TextView) findViewById(R.id.tv_power));
		}

		if (emisiiCo2.getText().toString().isEmpty()) {
			errors.add((TextView) findViewById(R.id.div_ownerinfo));
		}

		if (cmc.getText().toString().isEmpty()) {
			errors.add((TextView) findViewById(R.id.tv_cylinder_capacity));
		}

		try {
			int cmcInt = Integer.parseInt(cmc.getText().toString());
			// The bound is inclusive: 9999 passes and 10000 fails. Text that is empty or not a
			// number throws NumberFormatException, which the catch below turns into an error.
			if (cmcInt > 9999) {
				throw new Exception("Out of bounds !");
			}
		} catch (Exception ex) {
			Logger.e(ex.getStackTrace());
			errors.add((TextView) findViewById(R.id.tv_cylinder_capacity));
		}

		try {
			int emisiiInt = Integer.parseInt(emisiiCo2.getText()
					.toString());
			if (emisiiInt > 9999) {
				throw new Exception("Out of bounds !");
			}
		} catch (Exception ex) {
			Logger.e(ex.getStackTrace());
			errors.add((TextView) findViewById(R.id.div_ownerinfo));
		}
		if (errors.size() > 0) {
			retVal = false;
			// Scrolls to the top so the flagged labels are in view.
			rootView.scrollTo(0, 0);

			for (TextView label : errors)
				getErrorUtils().setInError(label);
		}

		return retVal;
	}

	/**
	 * Built on the first error mark or error restore, then reused for the life of the activity.
	 */
	private Utils.Errors getErrorUtils() {
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		return errorUtils;
	}

	/**
	 * The argument is the view id of a label TextView, not a layout resource.
	 */
	private void restoreFromError(int layout) {
		getErrorUtils().restoreFromError(
				(TextView) findViewById(layout));
	}

	/**
	 * Rounds to the nearest hundredth, e.g. 12.349 becomes 1234.9, then 1235, then
	 * 12.35; -1.239 becomes -1.24. With the "#.00" pattern used by callers, values below 1 print
	 * with no leading zero, e.g. 0.5 shows as ".50".
	 */
	private double roundTwoDecimals(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		try {
			View v = this.getCurrentFocus();
			// If nothing has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed. The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
		} catch (Exception ex) {
		}

		// Runs even when hiding the keyboard failed, so focus always moves off the inputs.
		focusStealer.requestFocusFromTouch();

	}

	private void switchEditableData() {
		// The category selector's visibility serves as the mode flag. GONE means the result view
		// is showing, so this branch goes back to the form.
		if (spCategorieAuto.getVisibility() == View.GONE) {
			setTitle(R.string.WindowTitle_CalculateTimbru);
			showRecalculate = false;
			// Called after showRecalculate changes so the action bar picks up the new right
			// layout.
			refreshActionBar();
			taxaPoluare.setVisibility(View.GONE);
			btnCalculate.setVisibility(View.VISIBLE);
			setVisibilityEditable(View.VISIBLE);
			setVisibilityNonEditable(View.GONE);
		} else {
			// Result mode: hides the inputs and the calculate button and shows the read-only
			// labels and the tax panel.
			setTitle(R.string.WindowTitle_CalculateTimbruResult);
			showRecalculate = true;
			refreshActionBar();
			taxaPoluare.setVisibility(View.VISIBLE);
			btnCalculate.setVisibility(View.GONE);
			setVisibilityEditable(View.GONE);
			setVisibilityNonEditable(View.VISIBLE);
		}
	}

	/**
	 * Always called with the opposite visibility of setVisibilityEditable, so each read-only label
	 * covers its input.
	 */
	private void setVisibilityNonEditable(int visiblity) {
		tvCategorieAuto.setVisibility(visiblity);
		tvCategorieCmc.setVisibility(visiblity);
		tvCombustibil.setVisibility(visiblity);
		tvNormaPoluare.setVisibility(visiblity);
		tvVechime.setVisibility(visiblity);
		tvEmissiCo2.setVisibility(visiblity);
	}

	/**
	 * Covers the same six fields as setVisibilityNonEditable, in the same order.
	 */
	private void setVisibilityEditable(int visiblity) {
		spCategorieAuto.setVisibility(visiblity);
		cmc.setVisibility(visiblity);
		spCombustibil.setVisibility(visiblity);
		spNormaPoluare.setVisibility(visiblity);
		spVechime.setVisibility(visiblity);
		emisiiCo2.setVisibility(visiblity);
	}

	@Override
	public void propertyChanged(PropertyChange n) {
		// For NON_EURO, EURO1 and EURO2 the CO2 field is disabled and set to "0", which passes
		// validation. Any other norm re-enables the field but keeps its current text.
		if (n.confirmIssuer(spNormaPoluare)) {
			DateTimbruMediu.NormaPoluare np = (DateTimbruMediu.NormaPoluare) spNormaPoluare.getValue();
			switch (np) {
			case NON_EURO:
			case EURO1:
			case EURO2:
				emisiiCo2.setEnabled(false);
				emisiiCo2.setText("0");
				break;
			default:
				emisiiCo2.setEnabled(true);
			}
		} else {
			super.propertyChanged(n);
		}
	}

	@Override
	public int getActinobarRightLayoutID() {
		// Returns 0 in form mode and the recalculate button layout only while the result view is
		// showing.
		return (showRecalculate) ? R.layout._actionbar_calculeaza_button : 0;
	}

	@Override
	public void commandDispatched(Command cmd) {
		// The right button is supplied only while showRecalculate is true, so a dispatch here
		// normally switches back to the form. Any other command goes to the base class.
		if (cmd.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			switchEditableData();
		} else {
			super.commandDispatched(cmd);
		}
	}

}
