/*
 * Runs a form for submitting a new location, with its category picked from a dialog list. onCreate
 * fetches the categories on a worker thread, then posts to myHandler to fill pretminim with their
 * titles sorted alphabetically and to give that list to the dialog's adapter. Tapping a row only
 * records selectedTipLocatiePosition; the dialog's save button maps that sorted title back to a
 * fetched category and keeps its id in categorieid. The right action bar button checks the
 * required fields and posts the form from a worker thread, then clears it on the UI thread.
 */
package com.quaterio.solleno;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.CategoriiDeLocatii;
import com.solleno.services.GetLocatiiService;
import com.solleno.services.PostLocationService;
import com.solleno.storage.Storage;
import com.solleno.utils.MyDialog;
import com.solleno.utils.ValidatorEmailAdress;
import com.ixnonia.mstd.tables.DBNotifications;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;

/**
 * Activity for add new location.
 * 
 */
public class AdaugaLocatieActivity extends BaseActivity {

	private LinearLayout ll_adaugalocatie_tipcaroserie;
	private Dialog dialog1xLV;
	private ListView lv_dialog1lv;
	private Button bt_dialog1lv_salveaza;
	
	private EditText et_adaugalocatie_address;
	private EditText et_adaugalocatie_descriere;
	private EditText et_adaugalocatie_email;
	private EditText et_adaugalocatie_website;
	private EditText et_adaugalocatie_titlu;
	private EditText et_adauga_locatie_telefon;
	
	public Handler myHandler = new Handler();
	
	/**
	 * Categories as fetched. The loading thread replaces this list and the UI thread reads it. It
	 * stays the initial empty list if the fetch throws.
	 */
	private ArrayList<CategoriiDeLocatii> serviciiDefinite = new ArrayList<CategoriiDeLocatii>();
	/**
	 * Category titles in sorted order. Dialog rows and selectedTipLocatiePosition index this list,
	 * not serviciiDefinite.
	 */
	private ArrayList<String> pretminim = new ArrayList<String>();
	/**
	 * -1 means no row has been picked yet.
	 */
	private int selectedTipLocatiePosition = -1;
	/**
	 * Id of the confirmed category. While it is null, commandDispatched refuses to submit.
	 */
	private String categorieid;
	private TextView tv_adaugalocatie_tiplocatie;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.adaugalocatie);
		super.onCreate(savedInstanceState);
		setTitle(R.string.adauga_locatie);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Thread t = new Thread(new Runnable() {
			GetLocatiiService gls = new GetLocatiiService(AdaugaLocatieActivity.this);

			public void run() {
				try {
					serviciiDefinite = gls.getCategoriiLocatii();
				} catch (Exception e) {
					e.printStackTrace();
					showErrorOnUi("Nu s-au putut incarca tipurile de locatii");
				}
				// This is posted even after a failed fetch. The list is then the earlier empty
				// one, so the dialog shows no rows. A null result skips building the adapter.
				myHandler.post(new Runnable() {
					public void run() {
						if (serviciiDefinite != null) {

							for (int i = 0; i < serviciiDefinite.size(); i++) {
								// String.valueOf turns a null title into the text "null" instead
								// of failing here.
								pretminim.add(String.valueOf(serviciiDefinite.get(i).getTitle()));
							}
							
							// Sorting breaks the index link with serviciiDefinite, which is why
							// the save button matches by title.
							Collections.sort(pretminim);
							leftAdapter = new SelectedAdapter(AdaugaLocatieActivity.this, pretminim);
							lv_dialog1lv.setAdapter(leftAdapter);
							leftAdapter.setSelectedPosition(selectedTipLocatiePosition);
							lv_dialog1lv.smoothScrollToPosition(selectedTipLocatiePosition);
						}
					}
				});
			}

		});
		startThreadAndReconnectOnOk(t, this, null);
		
		// When the screen is opened from a push, the stored notification whose id came in
		// "push_entry" is marked viewed. A missing extra gives 0.
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications dbN = new DBNotifications();
			dbN.setViewed(getIntent().getLongExtra("push_entry", 0));

		}

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// SolleNoActivity.intent is a shared pending push intent. It is cleared after starting so
		// the same push opens only once.
		if (SolleNoActivity.intent != null) {
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());

			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				SolleNoActivity.intent = null;
				NotificationManager nmA = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
				nmA.cancel(SollenoApplication.notificationId - 1);
				Logger.e("END onCreate().createNotification");
			}
		}
	}


	public void initialize() throws Exception {
		ll_adaugalocatie_tipcaroserie = (LinearLayout) findViewById(R.id.ll_adaugalocatie_tipcaroserie);
		tv_adaugalocatie_tiplocatie = (TextView) findViewById(R.id.tv_adaugalocatie_tiplocatie);
		
		et_adaugalocatie_titlu = (EditText) findViewById(R.id.et_adaugalocatie_titlu);
		et_adaugalocatie_address = (EditText) findViewById(R.id.et_adaugalocatie_address);
		et_adauga_locatie_telefon = (EditText) findViewById(R.id.et_adauga_locatie_telefon);
		et_adaugalocatie_descriere = (EditText) findViewById(R.id.et_adaugalocatie_descriere);
		et_adaugalocatie_email = (EditText) findViewById(R.id.et_adaugalocatie_email);
		et_adaugalocatie_website = (EditText) findViewById(R.id.et_adaugalocatie_website);

		dialog1xLV = new Dialog(this);
		dialog1xLV.setTitle("Tip locatie:");
		// The dialog is built once and reused. Its list and save button exist only inside its
		// content view, so they are looked up on the dialog, not the activity.
		dialog1xLV.setContentView(R.layout.dialogwith1listview);

		bt_dialog1lv_salveaza = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);

		lv_dialog1lv = (ListView) dialog1xLV.findViewById(R.id.lv_dialog1lv);
		lv_dialog1lv.setSelector(R.drawable.listselector);
	}

	public void setAction() throws Exception {

		lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the sorted title list. Nothing is confirmed until the dialog's
				// save button is pressed.
				leftAdapter.setSelectedPosition(position);
				selectedTipLocatiePosition = position;
			}
		});

		bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// With no row picked, the dialog just closes and categorieid keeps its value.
				if(selectedTipLocatiePosition != -1){
					for (int i = 0; i < serviciiDefinite.size(); i++) {
						// The first category, in fetched order, whose title equals the selected
						// sorted title is the one taken.
						if (serviciiDefinite.get(i).getTitle().equals(pretminim.get(selectedTipLocatiePosition))) {
							// Example: fetched ["Spalatorie", "Benzinarie"] sorts to
							// ["Benzinarie", "Spalatorie"]. Picking row 0 matches fetched index 1,
							// whose id becomes categorieid.
							CategoriiDeLocatii caroserie = serviciiDefinite.get(i);
									tv_adaugalocatie_tiplocatie
											.setText(caroserie.getTitle());
									categorieid = caroserie.getId();
									dialog1xLV.cancel();
							break;
						}
					}
				}else{
					dialog1xLV.cancel();
				}
			}
		});

		ll_adaugalocatie_tipcaroserie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The earlier row stays selected between openings, also after a successful post.
				// Saving again without a new pick restores that category.
				dialog1xLV.show();
			}
		});

	}

	@Override
	public int getActinobarRightLayoutID() {
		// Layout for the action bar right button.
		return R.layout._actionbar_add2_button;
	}

	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

			// Title, address, email and phone must be non-empty, the email must pass the
			// validator, and a category must be confirmed. Description and website may be empty.
			// The && chain stops at the first failed check, so the validator only sees non-empty
			// email text.
			if (et_adaugalocatie_titlu.getText().toString() != null
					&& et_adaugalocatie_titlu.getText().toString().length() >= 1
					&& et_adaugalocatie_address.getText().toString() != null
					&& et_adaugalocatie_address.getText().toString().length() >= 1
					&& et_adaugalocatie_email.getText().toString() != null
					&& et_adaugalocatie_email.getText().toString().length() >= 1
					&& ValidatorEmailAdress.isValidEmailAddress(et_adaugalocatie_email.getText().toString())
					&& et_adauga_locatie_telefon.getText().toString() != null
					&& et_adauga_locatie_telefon.getText().toString().length() >= 1
					&& categorieid != null) {

				Thread t = new Thread(new Runnable() {

					public void run() {

						try {
							// The service is only constructed, never stored. An IOException or
							// JSONException from it shows the retry message and ends the thread.
							new PostLocationService(AdaugaLocatieActivity.this, categorieid, et_adaugalocatie_titlu.getText().toString(), et_adaugalocatie_address.getText()
									.toString(), et_adaugalocatie_descriere.getText().toString(), et_adaugalocatie_email.getText().toString(), et_adaugalocatie_website.getText()
									.toString(), et_adauga_locatie_telefon.getText().toString(), String.valueOf(lat), String.valueOf(lon), Storage.C2DM);
						} catch (IOException e) {
							e.printStackTrace();
							showErrorOnUi("Locatia nu a putut fi trimisa. Te rugam sa incerci din nou");
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							showErrorOnUi("Locatia nu a putut fi trimisa. Te rugam sa incerci din nou");
							return;
						}
						// Tracking and clearing the form happen only after the post succeeded.
						analyticsUtils.trackUiAction("locatie_adauga");
						// The views are cleared through the UI thread's handler, because the post
						// ran on a worker thread. Resetting categorieid means the next submission
						// needs a category confirmed again.
						mHandler.post(new Runnable() {
							public void run() {
								et_adauga_locatie_telefon.setText(null);
								et_adaugalocatie_address.setText(null);
								et_adaugalocatie_descriere.setText(null);
								et_adaugalocatie_email.setText(null);
								et_adaugalocatie_titlu.setText(null);
								et_adaugalocatie_website.setText(null);
								tv_adaugalocatie_tiplocatie.setText(null);
								categorieid = null;
							}
						});
					}
				});
				startThreadAndReconnectOnOk(t, this, null);
			} else {
				// An invalid form sends nothing and leaves every field as typed.
				MyDialog.showError(this, "Formular nevalid! Te rugam sa completezi campurile obligatorii");
			}
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		} else {
			// Commands other than the two action bar buttons go to the base class.
			super.commandDispatched(command);
		}
	}
	
	
	/**
	 * Created by the loading runnable in onCreate; null until the categories arrive.
	 */
	SelectedAdapter leftAdapter;

	/**
	 * Lets worker threads show an error dialog by posting it to myHandler, which is created with
	 * the activity.
	 */
	private void showErrorOnUi(final String message) {
		myHandler.post(new Runnable() {
			public void run() {
				MyDialog.showError(AdaugaLocatieActivity.this, message);
			}
		});
	}
}
