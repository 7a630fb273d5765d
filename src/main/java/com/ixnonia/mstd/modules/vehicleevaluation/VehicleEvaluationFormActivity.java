/*
 * Drives the vehicle evaluation order form, in which a chain of pick-list dialogs fills the
 * vehicle rows and three typed rows take mileage, phone and email. Each list row, when pressed,
 * shows its cached list or first requests it from the server through VehicleEvaluationAPI, using
 * the choices stored above it in SollenoApplication.vehicleEvaluationOrderInfo. Choosing a value
 * that differs from the stored one goes through onValuesChanged, which resets every later row and
 * empties its cached list, so those lists are fetched again with the new parameters. One shared
 * dialog field and the dialogSelectionEnabled flag tie the dialogs together; both are replaced
 * each time a dialog opens. The continue button validates the rows, saves the order on the server,
 * and then either uses up a prepaid evaluation or asks for a payment method from the nomenclator
 * that getTexts caches application-wide.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.utils.ValidatorEmailAdress;
import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.ixnonia.mstd.models.VehicleEvaluationChassisObject;
import com.ixnonia.mstd.models.VehicleEvaluationEngineObject;
import com.ixnonia.mstd.models.VehicleEvaluationEquipmentObject;
import com.ixnonia.mstd.models.VehicleEvaluationManufacturerObject;
import com.ixnonia.mstd.models.VehicleEvaluationModelObject;
import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;
import com.ixnonia.mstd.models.VehicleEvaluationPaymentMethodObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.ixnonia.mstd.widgets.EditTextSpinner;
import com.ixnonia.mstd.widgets.VehicleEvaluationResultListCell;
import com.quaterio.solleno.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for a vehicle evaluation order. The vehicle rows are filled by a chain of server-backed
 * pick lists (manufacturer, model, year, month, engine, chassis, equipment), where each request
 * uses the choices above it; the client rows are typed. Every choice is written straight into
 * SollenoApplication.vehicleEvaluationOrderInfo, so the order state is application-wide rather than
 * held by this activity.
 */
public class VehicleEvaluationFormActivity extends MSTDBaseActivity
{
    /**
     * Log tag for the raw server responses that the list requests and getTexts write; validateData
     * logs under a tag of its own.
     */
    static final String TAG = "VE_FormActivity";
    /**
     * Milliseconds a selection dialog stays open after a pick before it is dismissed or replaced
     * by the next dialog in the chain. During this window dialogSelectionEnabled stops further
     * taps from acting.
     */
    static final int DIALOG_HANDLER_DELAY = 400;

    /**
     * Manufacturer selected index. Refers to the manufacturerList index.
     */
    int selectedManufacturerIndex = -1;
    /**
     * Car model selected index. Refers to the modelList index.
     */
    int selectedModelIndex = -1;

    /**
     * Header cell above the vehicle rows; onCreate only switches it to header display and sets its
     * label.
     */
    VehicleEvaluationResultListCell listItem0;
    /**
     * Header cell above the client rows. Its info button is made visible only here and opens the
     * email note through onInfoBtnPressed.
     */
    VehicleEvaluationResultListCell listItem70;

    /**
     * Manufacturer and model row. It shows the manufacturer name alone after the first pick and
     * the manufacturer plus generation once a model is chosen. validateInputs checks only that
     * this text is non-empty, not the stored objects.
     */
    EditTextSpinner listValue1;
    /**
     * Year and month row, shown as the stored year followed by the name of the stored month.
     * onValuesChanged empties it when the manufacturer or the model changes.
     */
    EditTextSpinner listValue2;
    /**
     * Fuel/Engine size
     */
    EditTextSpinner listValue3;
    /**
     * Chassis
     */
    EditTextSpinner listValue4;
    /**
     * Equipment
     */
    EditTextSpinner listValue5;
    /**
     * Mileage
     */
    EditTextSpinner listValue6;
    /**
     * Phone
     */
    EditTextSpinner listValue7;
    /**
     * Email
     */
    EditTextSpinner listValue8;
    /**
     * Table cell with pricing information.
     */
    RelativeLayout listItem9;
    /**
     * Text of the pricing cell. loadCounterView sets it from one of two string resources,
     * depending on whether prepaid evaluations remain.
     */
    TextView listLabel9;

    /**
     * Scrolled by validateInputs so that the highest invalid row comes into view.
     */
    ScrollView scrollView;
    /**
     * loadCounterView sets its label: a free-evaluation text while the prepaid count is above
     * zero, otherwise a purchase text that includes the price once the nomenclator holds one.
     */
    Button continueBtn;

    /**
     * Gate for selection callbacks. showSelectionDialog and showPaymentSelectionDialog set it to
     * true, and the first handled selected callback sets it back to false. Later callbacks from
     * the same dialog, such as a second tap within the DIALOG_HANDLER_DELAY window, therefore
     * return early. They neither reset the dependent rows again nor queue a second follow-up
     * dialog.
     */
    boolean dialogSelectionEnabled = false;
    /**
     * The dialog currently shown. Every showSelectionDialog call and the payment dialog replace
     * it. The delayed dismiss runnables and the button listeners act on whatever this field holds
     * when they run, not on the dialog that created them.
     */
    SimpleDialog dialog;
    /**
     * Cached pick lists, one per list row. Each list is cleared before its request and filled from
     * the response. Pressing a row reuses a non-empty list and asks the server only when the list
     * is empty, and onValuesChanged empties the lists below a changed choice.
     */
    ArrayList<VehicleEvaluationManufacturerObject> manufacturerList;
    ArrayList<VehicleEvaluationModelObject> modelList;
    ArrayList<VehicleEvaluationEngineObject> engineList;
    ArrayList<VehicleEvaluationChassisObject> chassisList;
    ArrayList<VehicleEvaluationEquipmentObject> equipmentList;
    /**
     * Years are the raw strings from the server's data array. They are shown and stored in the
     * order unchanged, and compared ignoring case.
     */
    ArrayList<String> yearsList;
    /**
     * Rebuilt from the nomenclator's payment_type entries each time the payment dialog opens. Only
     * entries named card or sms are kept, and at most the first two become buttons.
     */
    ArrayList<VehicleEvaluationPaymentMethodObject> paymentMethodList;

    /**
     * Builds the form in a fixed order. It binds every row first, then starts an empty shared
     * order and prefills the contact rows. It then loads the nomenclator if its texts are missing.
     * Last, it sets the hints, marks the five list rows as spinners and limits what the three
     * typed rows accept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_evaluation_form_activity);
        setTitle("Evaluare auto");

        AnalyticsUtils.sendView("/application/evaluare_auto/formular_evaluare");

        listItem0 = (VehicleEvaluationResultListCell) findViewById(R.id.listItem0);
        listItem70 = (VehicleEvaluationResultListCell) findViewById(R.id.listItem70);

        listValue1 = (EditTextSpinner) findViewById(R.id.listValue1);
        listValue2 = (EditTextSpinner) findViewById(R.id.listValue2);
        listValue3 = (EditTextSpinner) findViewById(R.id.listValue3);
        listValue4 = (EditTextSpinner) findViewById(R.id.listValue4);
        listValue5 = (EditTextSpinner) findViewById(R.id.listValue5);
        listValue6 = (EditTextSpinner) findViewById(R.id.listValue6);
        listValue7 = (EditTextSpinner) findViewById(R.id.listValue7);
        listValue8 = (EditTextSpinner) findViewById(R.id.listValue8);

        listItem9 = (RelativeLayout) findViewById(R.id.listItem9);
        listLabel9 = (TextView) findViewById(R.id.listLabel9);

        // This id is taken from the material library's R class rather than the app's own R class.
        scrollView = (ScrollView) findViewById(com.rey.material.R.id.scrollView);
        continueBtn = (Button) findViewById(R.id.continueBtn);

        manufacturerList = new ArrayList<VehicleEvaluationManufacturerObject>();
        modelList = new ArrayList<VehicleEvaluationModelObject>();
        engineList = new ArrayList<VehicleEvaluationEngineObject>();
        chassisList = new ArrayList<VehicleEvaluationChassisObject>();
        equipmentList = new ArrayList<VehicleEvaluationEquipmentObject>();
        yearsList = new ArrayList<String>();
        paymentMethodList = new ArrayList<VehicleEvaluationPaymentMethodObject>();

        // Replacing the shared order here drops any choices left from an earlier visit, so every
        // list row starts unset. The selection handlers compare new picks against the fields of
        // this fresh object.
        SollenoApplication.vehicleEvaluationOrderInfo = new VehicleEvaluationOrderInfo();

        // Has to run after listValue7 and listValue8 are bound, because it writes into them.
        loadDefaultValues();

        // The nomenclator is cached application-wide, so it is requested only when nothing is
        // loaded or the loaded object has no texts entry. Its payment data is also read by
        // loadCounterView and the payment dialog.
        if(SollenoApplication.vehicleEvaluationNomenclator == null || !SollenoApplication.vehicleEvaluationNomenclator.has("texts"))
        {
            getTexts();
        }

        listItem0.setDisplayHeaderCell();
        listItem0.label.setText("Informatii autovehicul");

        listItem70.setDisplayHeaderCell();
        listItem70.label.setText("Informatii client");
        // Only the client header shows an info button; it displays the email note kept in the
        // nomenclator texts.
        listItem70.infoBtn.setVisibility(View.VISIBLE);
        listItem70.infoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onInfoBtnPressed(v);
            }
        });

        listValue1.setHint("Marca / model*");
        listValue2.setHint("An / luna de fabricatie*");
        listValue3.setHint("Combustibil / motor*");
        listValue4.setHint("Caroserie*");
        listValue5.setHint("Echipare*");
        listValue6.setHint("Rulaj (Km)*");
        listValue7.setHint("Telefon*");
        listValue8.setHint("Email*");

        // These five rows are filled only through the pick-list dialogs; rows 6 to 8 are typed.
        listValue1.setSpinner();
        listValue2.setSpinner();
        listValue3.setSpinner();
        listValue4.setSpinner();
        listValue5.setSpinner();

        // The input type chooses the keyboard: digits for mileage, a phone layout for the phone,
        // an email layout for the email. setDigits below limits which characters the first two
        // rows accept.
        listValue6.setInputType(InputType.TYPE_CLASS_NUMBER);
        listValue7.setInputType(InputType.TYPE_CLASS_PHONE);
        listValue8.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Mileage and phone take at most 10 characters, drawn from the filter5 string resource.
        // Because validateInputs also requires at least 10 phone characters, a valid phone has
        // exactly 10.
        listValue6.setMaxLength(10);
        listValue6.setDigits(getResources().getString(R.string.filter5));
        listValue7.setMaxLength(10);
        listValue7.setDigits(getResources().getString(R.string.filter5));
        listValue8.setMaxLength(50);

        // Keeps the mileage from being just a zero.
        listValue6.editTextInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // String.matches must match the whole text, so this fires only when the field
                // holds exactly 0, and the field is then emptied. The setText call re-enters this
                // watcher with empty text, which does not match, so the recursion stops after one
                // step. A zero that follows other digits, as in 10, is kept.
                if(listValue6.editTextInput.getText().toString().matches("^0"))
                {
                    listValue6.editTextInput.setText(listValue6.editTextInput.getText().toString().substring(1));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * The counter view is rebuilt on every resume, so the count that goToNextScreen lowered before
     * leaving is shown when the user comes back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        loadCounterView();
    }

    /**
     * Typed values reach the shared order only after every row passes validation; the list rows
     * were already stored when they were picked. validateData then sends the whole order.
     */
    public void onContinueBtnPressed(View v)
    {
        if(validateInputs())
        {
            SollenoApplication.vehicleEvaluationOrderInfo.mileage = listValue6.getText().toString();
            SollenoApplication.vehicleEvaluationOrderInfo.phone = listValue7.getText().toString();
            SollenoApplication.vehicleEvaluationOrderInfo.email = listValue8.getText().toString();

            validateData();
        }
    }

    /**
     * Opens the manufacturer list, or loads it first when it is empty. Only getManufacturerList
     * clears this list, so once it is loaded it is reused for the life of the activity.
     */
    public void onListValue1Pressed(View v)
    {
        if(manufacturerList != null && manufacturerList.size() > 0)
        {
            showManufacturerListDialog();
        }
        else
        {
            getManufacturerList();
        }
    }

    /**
     * Lists manufacturers by name, with none preselected. A pick stores the manufacturer and
     * resets the dependent rows if its id changed. After DIALOG_HANDLER_DELAY it closes this
     * dialog and goes straight on to the model list.
     */
    void showManufacturerListDialog()
    {
        if(manufacturerList != null && manufacturerList.size() > 0)
        {
            CharSequence[] items = new CharSequence[manufacturerList.size()];

            int len = manufacturerList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = manufacturerList.get(i).name;
            }

            // The -1 selected index starts the list with no item highlighted.
            showSelectionDialog("Marca", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    // Only selected callbacks act; callbacks for an item being deselected are
                    // ignored.
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        VehicleEvaluationManufacturerObject item = manufacturerList.get(index);

                        // Ids are compared ignoring case. Picking the same manufacturer again
                        // keeps the model and all later rows. A different one calls
                        // onValuesChanged(1), which also empties modelList, so the next step
                        // fetches models for the new id.
                        if(!item.id.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.manufacturer.id))
                        {
                            onValuesChanged(1);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.manufacturer = manufacturerList.get(index);
                        // Until a model is picked the row shows only the manufacturer;
                        // showModelListDialog then rewrites it as manufacturer plus generation.
                        listValue1.setText(SollenoApplication.vehicleEvaluationOrderInfo.manufacturer.name);

                        //Display modal list with car models
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The dismiss has to come before the next dialog opens.
                                // showModelListDialog reassigns the shared dialog field, and a
                                // dismiss that ran later would close the new dialog instead.
                                dialog.dismiss();

                                // A non-empty model list here means the manufacturer did not
                                // change, so the earlier models still apply. An empty list starts
                                // a request whose success opens the model dialog.
                                if(modelList != null && modelList.size() > 0)
                                {
                                    showModelListDialog();
                                }
                                else
                                {
                                    getModelList();
                                }
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista marcilor este goala.");
        }
    }

    /**
     * Get list of car manufacturer from server.
     */
    void getManufacturerList()
    {
        showProgress(getResources().getString(R.string.loading_text));

        manufacturerList.clear();

        VehicleEvaluationAPI.getManufacturers(this, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    // An empty body gets a message of its own. A malformed body or a missing key
                    // throws into the catch below, whose error text is the exception's localized
                    // message.
                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            // The server's message is kept as the error text. When the status is
                            // not ok, the data is never read; if no message came either, the error
                            // dialog shows an empty text.
                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);

                                            VehicleEvaluationManufacturerObject item = new VehicleEvaluationManufacturerObject();
                                            // Each entry needs manufacturer_id, manufacturer_name
                                            // and manufacturer_slug; a missing key fails the whole
                                            // response.
                                            item.id = jsData.getString("manufacturer_id");
                                            item.name = jsData.getString("manufacturer_name");
                                            item.slug = jsData.getString("manufacturer_slug");

                                            manufacturerList.add(item);
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                // The progress indicator is hidden on every parsed outcome, before either the list
                // dialog or the error appears.
                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showManufacturerListDialog();
                }
                else
                {
                    // No error dialog is attempted once the activity is finishing. The message is
                    // copied into a final local so that the posted runnable can read it.
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            // Every transport-level error, whatever its status, gets the same timeout toast.
            // hideProgress shows it through its callback once the progress indicator is gone.
            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Lists model generations by name. Because the title contains "model", showSelectionDialog
     * adds a Marca button that returns to the manufacturer list. A pick stores the model and
     * rewrites the first row. Unlike the manufacturer step, no dialog follows: the user opens the
     * year row separately.
     */
    void showModelListDialog()
    {
        if(modelList != null && modelList.size() > 0)
        {
            CharSequence[] items = new CharSequence[modelList.size()];

            int len = modelList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = modelList.get(i).generationName;
            }

            showSelectionDialog("Model", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        VehicleEvaluationModelObject item = modelList.get(index);

                        // A model counts as changed when either its id or its generation id
                        // differs, so two generations of one model are separate choices. A change
                        // resets year, month and every later row through onValuesChanged(2).
                        if(!item.id.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.model.id) || !item.generationId.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.model.generationId))
                        {
                            onValuesChanged(2);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.model = modelList.get(index);
                        listValue1.setText(SollenoApplication.vehicleEvaluationOrderInfo.manufacturer.name + " " + SollenoApplication.vehicleEvaluationOrderInfo.model.generationName);

                        // Only closes this dialog after the delay; the later rows are not opened
                        // automatically.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista modelelor este goala.");
        }
    }

    /**
     * Get list of car models of the selected manufacturer from server.
     */
    void getModelList()
    {
        if(SollenoApplication.vehicleEvaluationOrderInfo.manufacturer == null || SollenoApplication.vehicleEvaluationOrderInfo.manufacturer.id.equalsIgnoreCase(""))
        {
            showSimpleDialog(this, null, "Va rugam sa selectati marca.");

            return;
        }

        showProgress(getResources().getString(R.string.loading_text));

        modelList.clear();

        VehicleEvaluationAPI.getModel(this, SollenoApplication.vehicleEvaluationOrderInfo.manufacturer.id, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);

                                            VehicleEvaluationModelObject item = new VehicleEvaluationModelObject();
                                            item.id = jsData.getString("model_id");
                                            item.generationId = jsData.getString("generation_id");
                                            item.generationName = jsData.getString("generation_name");

                                            modelList.add(item);
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showModelListDialog();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Opens the year list, or fetches it when empty. onValuesChanged empties it after a
     * manufacturer or model change, so the years are then requested again for the new model.
     */
    public void onListValue2Pressed(View v)
    {
        if(yearsList != null && yearsList.size() > 0)
        {
            showYearListDialog();
        }
        else
        {
            getYearList();
        }
    }

    /**
     * Shows the server's years. A year that differs from the stored one calls onValuesChanged(3),
     * which sets the month back to 6 and clears engine, chassis and equipment. The row then shows
     * the year with that month's name, and after the delay the month dialog opens.
     */
    void showYearListDialog()
    {
        if(yearsList != null && yearsList.size() > 0)
        {
            CharSequence[] items = new CharSequence[yearsList.size()];

            int len = yearsList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = yearsList.get(i);
            }

            // Nothing is preselected, even when a year is already stored.
            showSelectionDialog("Anul de fabricatie", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        String item = yearsList.get(index);

                        if(!item.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.year))
                        {
                            onValuesChanged(3);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.year = yearsList.get(index);
                        // For example, the first year picked on a new order always differs from
                        // the empty stored year. The month becomes 6, so the row shows that year
                        // followed by the month6 string until the month dialog's OK changes it.
                        listValue2.setText(SollenoApplication.vehicleEvaluationOrderInfo.year + " " + getMonthName(SollenoApplication.vehicleEvaluationOrderInfo.month));

                        /**
                         * Display month list
                         */
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();

                                // The month dialog opens on every year pick, whether or not the
                                // year changed, after this dialog is dismissed for the same reason
                                // as in the manufacturer step.
                                showMonthListDialog();
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista anilor este goala.");
        }
    }

    /**
     * Needs a model with a non-empty id. Years are requested by generation id and model id, and
     * the data array holds plain strings rather than objects.
     */
    void getYearList()
    {
        if(SollenoApplication.vehicleEvaluationOrderInfo.model == null || SollenoApplication.vehicleEvaluationOrderInfo.model.id.equalsIgnoreCase(""))
        {
            showSimpleDialog(this, null, "Va rugam sa selectati modelul.");

            return;
        }

        showProgress(getResources().getString(R.string.loading_text));

        yearsList.clear();

        VehicleEvaluationAPI.getYears(this, SollenoApplication.vehicleEvaluationOrderInfo.model.generationId, SollenoApplication.vehicleEvaluationOrderInfo.model.id, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONArray jsDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            yearsList.add(jsDataList.getString(i));
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showYearListDialog();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the twelve month names from the string resources month1 to month12 and preselects the
     * stored month; a stored 6 gives index 5. No listener is passed. Because the title contains
     * "luna", showSelectionDialog adds an OK button that commits the choice and an An button that
     * goes back to the years.
     */
    void showMonthListDialog()
    {
        CharSequence[] items = new CharSequence[12];

        int len = 12;
        for(int i = 0; i < len; i++)
        {
            items[i] = getMonthName((i + 1) + "");
        }

        showSelectionDialog("Luna de fabricatie", items, GeneralUtilities.getIntegerValue(SollenoApplication.vehicleEvaluationOrderInfo.month) - 1, null);
    }

    /**
     * Looks the name up by resource name, so monthNumber must have a matching month<number> string
     * resource, such as 1 to 12. getIdentifier returns 0 for an unknown name, and getString then
     * throws Resources.NotFoundException.
     */
    String getMonthName(String monthNumber)
    {
        return getResources().getString(getResources().getIdentifier("month" + monthNumber, "string", getPackageName()));
    }

    /**
     * Opens the engine list, or fetches it when empty. A change of year or month empties the list,
     * so the engines are requested again for the new year.
     */
    public void onListValue3Pressed(View v)
    {
        if(engineList != null && engineList.size() > 0)
        {
            showEngineListDialog();
        }
        else
        {
            getEngineList();
        }
    }

    /**
     * Each entry shows its title followed by its fuel. Whether the later rows reset depends only
     * on the title, compared ignoring case. A change calls onValuesChanged(5), which clears
     * chassis and equipment but leaves the engine being stored here.
     */
    void showEngineListDialog()
    {
        if(engineList != null && engineList.size() > 0)
        {
            CharSequence[] items = new CharSequence[engineList.size()];

            int len = engineList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = engineList.get(i).title + " " + engineList.get(i).fuel;
            }

            // Selecting closes the dialog after the delay; the chassis row is not opened
            // automatically.
            showSelectionDialog("Combustibil / motor", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        VehicleEvaluationEngineObject item = engineList.get(index);

                        if(!item.title.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.engine.title))
                        {
                            onValuesChanged(5);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.engine = engineList.get(index);
                        listValue3.setText(SollenoApplication.vehicleEvaluationOrderInfo.engine.title + " " + SollenoApplication.vehicleEvaluationOrderInfo.engine.fuel);

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista motoarelor este goala.");
        }
    }

    /**
     * Needs both year and month, though the month is not part of this request: only generation id,
     * model id and year are sent. Each entry holds engine_fuel, engine_title and an engine_ids
     * array, whose strings are collected into the item's ids list.
     */
    void getEngineList()
    {
        if(SollenoApplication.vehicleEvaluationOrderInfo.year == null || SollenoApplication.vehicleEvaluationOrderInfo.year.equalsIgnoreCase("") ||
           SollenoApplication.vehicleEvaluationOrderInfo.month == null || SollenoApplication.vehicleEvaluationOrderInfo.month.equalsIgnoreCase(""))
        {
            showSimpleDialog(this, null, "Va rugam sa selectati anul si luna de fabricatie.");

            return;
        }

        showProgress(getResources().getString(R.string.loading_text));

        engineList.clear();

        VehicleEvaluationAPI.getEngine(this, SollenoApplication.vehicleEvaluationOrderInfo.model.generationId, SollenoApplication.vehicleEvaluationOrderInfo.model.id, SollenoApplication.vehicleEvaluationOrderInfo.year, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;
                JSONArray jsInnerDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);
                                            jsInnerDataList = jsData.getJSONArray("engine_ids");

                                            VehicleEvaluationEngineObject item = new VehicleEvaluationEngineObject();
                                            item.fuel = jsData.getString("engine_fuel");
                                            item.title = jsData.getString("engine_title");

                                            // An engine entry can carry several ids; all of them
                                            // are kept on the one item that the dialog shows as a
                                            // single line.
                                            for(int k = 0; k < jsInnerDataList.length(); k++)
                                            {
                                                item.ids.add(jsInnerDataList.getString(k));
                                            }

                                            engineList.add(item);
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showEngineListDialog();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Opens the chassis list, or fetches it when empty. The list is emptied whenever a different
     * engine or any earlier row is chosen.
     */
    public void onListValue4Pressed(View v)
    {
        if(chassisList != null && chassisList.size() > 0)
        {
            showChassisListDialog();
        }
        else
        {
            getChassisList();
        }
    }

    /**
     * Shows chassis titles. A pick with a different id calls onValuesChanged(6), which resets only
     * the equipment row.
     */
    void showChassisListDialog()
    {
        if(chassisList != null && chassisList.size() > 0)
        {
            CharSequence[] items = new CharSequence[chassisList.size()];

            int len = chassisList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = chassisList.get(i).title;
            }

            showSelectionDialog("Caroserie", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        VehicleEvaluationChassisObject item = chassisList.get(index);

                        if(!item.id.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.chassis.id))
                        {
                            onValuesChanged(6);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.chassis = chassisList.get(index);
                        listValue4.setText(SollenoApplication.vehicleEvaluationOrderInfo.chassis.title);

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista caroseriilor este goala.");
        }
    }

    /**
     * Needs an engine with a non-empty fuel. Besides generation id, model id and year, the request
     * carries the engine's fuel and title. Each entry must carry chassis_id and chassis_title.
     */
    void getChassisList()
    {
        if(SollenoApplication.vehicleEvaluationOrderInfo.engine == null || SollenoApplication.vehicleEvaluationOrderInfo.engine.fuel.equalsIgnoreCase(""))
        {
            showSimpleDialog(this, null, "Va rugam sa selectati combustibilul.");

            return;
        }

        showProgress(getResources().getString(R.string.loading_text));

        chassisList.clear();

        VehicleEvaluationAPI.getChassis(this, SollenoApplication.vehicleEvaluationOrderInfo.model.generationId, SollenoApplication.vehicleEvaluationOrderInfo.model.id, SollenoApplication.vehicleEvaluationOrderInfo.year, SollenoApplication.vehicleEvaluationOrderInfo.engine.fuel, SollenoApplication.vehicleEvaluationOrderInfo.engine.title, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);

                                            VehicleEvaluationChassisObject item = new VehicleEvaluationChassisObject();
                                            item.id = jsData.getString("chassis_id");
                                            item.title = jsData.getString("chassis_title");

                                            chassisList.add(item);
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showChassisListDialog();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Opens the equipment list, or fetches it when empty; any change in the rows above empties it.
     */
    public void onListValue5Pressed(View v)
    {
        if(equipmentList != null && equipmentList.size() > 0)
        {
            showEquipmentListDialog();
        }
        else
        {
            getEquipmentList();
        }
    }

    /**
     * Shows equipment versions. A pick with a different id calls onValuesChanged(7), which matches
     * no case, so nothing else is reset: equipment is the last dependent row.
     */
    void showEquipmentListDialog()
    {
        if(equipmentList != null && equipmentList.size() > 0)
        {
            CharSequence[] items = new CharSequence[equipmentList.size()];

            int len = equipmentList.size();
            for(int i = 0; i < len; i++)
            {
                items[i] = equipmentList.get(i).version;
            }

            showSelectionDialog("Echipare", items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    if(selected)
                    {
                        //Handle only the first selection callback of this dialog.
                        if(!dialogSelectionEnabled)
                        {
                            return;
                        }
                        else
                        {
                            dialogSelectionEnabled = false;
                        }

                        VehicleEvaluationEquipmentObject item = equipmentList.get(index);

                        if(!item.id.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.equipment.id))
                        {
                            onValuesChanged(7);
                        }

                        SollenoApplication.vehicleEvaluationOrderInfo.equipment = equipmentList.get(index);
                        listValue5.setText(SollenoApplication.vehicleEvaluationOrderInfo.equipment.version);

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                            }
                        }, DIALOG_HANDLER_DELAY);
                    }
                }
            });
        }
        else
        {
            showSimpleDialog(this, "Eroare", "Lista echiparilor este goala.");
        }
    }

    /**
     * Needs a chosen chassis id. The request carries generation id, model id, year, fuel, chassis
     * id and engine title, in that argument order. Each entry gives equipment_id and
     * equipment_version.
     */
    void getEquipmentList()
    {
        if(SollenoApplication.vehicleEvaluationOrderInfo.chassis == null || SollenoApplication.vehicleEvaluationOrderInfo.chassis.id.equalsIgnoreCase(""))
        {
            showSimpleDialog(this, null, "Va rugam sa selectati caroseria.");

            return;
        }

        showProgress(getResources().getString(R.string.loading_text));

        equipmentList.clear();

        VehicleEvaluationAPI.getEquipment(this, SollenoApplication.vehicleEvaluationOrderInfo.model.generationId, SollenoApplication.vehicleEvaluationOrderInfo.model.id, SollenoApplication.vehicleEvaluationOrderInfo.year, SollenoApplication.vehicleEvaluationOrderInfo.engine.fuel, SollenoApplication.vehicleEvaluationOrderInfo.chassis.id, SollenoApplication.vehicleEvaluationOrderInfo.engine.title, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);

                                            VehicleEvaluationEquipmentObject item = new VehicleEvaluationEquipmentObject();
                                            item.id = jsData.getString("equipment_id");
                                            item.version = jsData.getString("equipment_version");

                                            equipmentList.add(item);
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    showEquipmentListDialog();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Shows the email_info text from the nomenclator's texts object. When the nomenclator or its
     * texts are missing, nothing is shown. When texts exists but reading it fails, the catch shows
     * a built-in fallback sentence instead.
     */
    public void onInfoBtnPressed(View v)
    {
        try
        {
            if(SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("texts"))
            {
                showSimpleDialog(this, null, SollenoApplication.vehicleEvaluationNomenclator.getJSONObject("texts").getString("email_info"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            showSimpleDialog(this, null, "Evaluarea se va trimite si la adresa de e-mail completata.");
        }
    }

    /**
     * Runs at the start of each validation, so marks left by an earlier attempt disappear from
     * rows that are now valid.
     */
    void clearErrorMarks()
    {
        listValue1.clearError();
        listValue2.clearError();
        listValue3.clearError();
        listValue4.clearError();
        listValue5.clearError();
        listValue6.clearError();
        listValue7.clearError();
        listValue8.clearError();
    }

    /**
     * Checks the rows from the bottom up and marks every invalid one, so focusField ends on the
     * topmost invalid row. With rows 3 and 7 invalid, both are marked and the view scrolls to row
     * 3. A list row passes once its shown text is non-empty.
     */
    boolean validateInputs()
    {
        boolean status = true;
        EditTextSpinner focusField = null;

        clearErrorMarks();

        // Whether the email is valid is decided entirely by ValidatorEmailAdress. A failure gets
        // the same required-field message as the other rows.
        if(!ValidatorEmailAdress.isValidEmailAddress(listValue8.getText().toString()))
        {
            status = false;

            focusField = listValue8;
            listValue8.setError("Camp obligatoriu");
        }

        // The phone needs at least 10 characters, must start with 0 once surrounding spaces are
        // trimmed, and must match Android's Patterns.PHONE. A ten-digit number starting with 0
        // passes; a nine-digit one fails the length test.
        if(listValue7.getText().toString().length() < 10 || !listValue7.getText().toString().trim().startsWith("0") || !Patterns.PHONE.matcher(listValue7.getText().toString()).matches())
        {
            status = false;

            focusField = listValue7;
            listValue7.setError("Camp obligatoriu");
        }

        // Mileage only has to be non-empty; the watcher set up in onCreate keeps it from being a
        // lone 0.
        if(listValue6.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue6;
            listValue6.setError("Camp obligatoriu");
        }

        if(listValue5.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue5;
            listValue5.setError("Camp obligatoriu");
        }

        if(listValue4.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue4;
            listValue4.setError("Camp obligatoriu");
        }

        if(listValue3.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue3;
            listValue3.setError("Camp obligatoriu");
        }

        if(listValue2.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue2;
            listValue2.setError("Camp obligatoriu");
        }

        if(listValue1.getText().toString().length() == 0)
        {
            status = false;

            focusField = listValue1;
            listValue1.setError("Camp obligatoriu");
        }

        // One summary dialog is shown however many rows failed. The scroll goes to the failing
        // row's top position as reported by getTop.
        if(!status)
        {
            showSimpleDialog(this, null, getResources().getString(R.string.road_assistance_validation_error_message));

            if(focusField != null)
            {
                scrollView.smoothScrollTo(0, focusField.getTop());
            }
        }

        return status;
    }

    /**
     * Validate order data. Send data to server and go to the next screen if the validation was successfully.
     */
    void validateData()
    {
        showProgress(getResources().getString(R.string.loading_text));

        VehicleEvaluationAPI.sendOrder(this, SollenoApplication.vehicleEvaluationOrderInfo, VehicleEvaluationAPI.SEND_ORDER_METHOD_SAVE_DATA, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;
                JSONObject jsData;
                JSONArray jsDataList;

                try
                {
                    Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(jsResponse.has("data"))
                                {
                                    if(!wsCallStatus.equalsIgnoreCase("ok"))
                                    {
                                        jsDataList = jsResponse.getJSONArray("data");

                                        for(int i = 0; i < jsDataList.length(); i++)
                                        {
                                            jsData = jsDataList.getJSONObject(i);
                                            // For example, a server message M with data messages A
                                            // and B gives M, A, a newline, B and a newline.
                                            // Nothing separates the server message from the first
                                            // entry.
                                            wsCallMessage += jsData.getString("message") + "\n";
                                        }
                                    }
                                    else
                                    {
                                        // Both keys must be present. A missing one throws, and the
                                        // call is reported as an error even though the status was
                                        // ok.
                                        SollenoApplication.vehicleEvaluationOrderInfo.id = jsResponse.getJSONObject("data").getString("id");
                                        SollenoApplication.vehicleEvaluationOrderInfo.carIconUrl = jsResponse.getJSONObject("data").getString("image");
                                    }
                                }
                                else
                                {
                                    wsCallStatus = "error";
                                    wsCallMessage = "Structura raspunsului serverului este invalida.";
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                // The next screen is reached only after the order is saved and its id stored.
                if(wsCallStatus.equalsIgnoreCase("ok"))
                {
                    goToNextScreen();
                }
                else
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Prefills the email and phone rows. The current car's owner data is written first. A
     * logged-in user's non-empty email or phone then overwrites it. With both an owner phone and a
     * user phone, the user's phone wins; an empty user email leaves the owner's email in place.
     */
    void loadDefaultValues()
    {
        Masina car = SollenoApplication.getCurrentCar(this);

        if(car != null && car.owner_info != null)
        {
            listValue8.setText(car.owner_info.email);
            listValue7.setText(car.owner_info.phone_no);
        }

        if(DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn)
        {
            if(DataStore.getInstance().user.email.length() > 0)
            {
                listValue8.setText(DataStore.getInstance().user.email);
            }

            if(DataStore.getInstance().user.phone.length() > 0)
            {
                listValue7.setText(DataStore.getInstance().user.phone);
            }
        }
    }

    /**
     * Sets the pricing cell and the button label from the prepaid evaluation count that
     * VehicleEvaluationAPI returns. It runs on every resume and again after the nomenclator loads,
     * so the price appears once getTexts succeeds.
     */
    void loadCounterView()
    {
        setVehicleEvaluationCounterView();

        int count = VehicleEvaluationAPI.getEvaluationsCount(this);
        if(count > 0)
        {
            // While prepaid evaluations remain, the button names the evaluation as free and no
            // price is read.
            listLabel9.setText(R.string.vehicle_evaluation_form_buy_message1);

            continueBtn.setText("Evaluare gratuita");
        }
        else
        {
            listLabel9.setText(R.string.vehicle_evaluation_form_buy_message2);

            continueBtn.setText("Cumpara evaluare");

            //Get price
            try
            {
                // The price comes from the first payment_type entry whatever its name, even if the
                // payment dialog would not offer that entry. Without a loaded nomenclator, the
                // button keeps the plain purchase label set above.
                if(SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("payment_type"))
                {
                    JSONArray jsList = SollenoApplication.vehicleEvaluationNomenclator.getJSONArray("payment_type");

                    if(jsList.length() > 0)
                    {
                        JSONObject jsItem = jsList.getJSONObject(0);

                        // Html.fromHtml renders any markup or entities in the currency. A price of
                        // 10 gives the purchase text, then 10 and the currency with no space
                        // between them, then + TVA.
                        continueBtn.setText("Cumpara evaluare " + jsItem.getString("price") + Html.fromHtml(jsItem.getString("currency")) + " + TVA");
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses up one prepaid evaluation if any remain: the stored count minus one is written back, so
     * 3 becomes 2, and the result screen opens. With none left, a payment method must be chosen
     * first.
     */
    void goToNextScreen()
    {
        if(VehicleEvaluationAPI.getEvaluationsCount(this) > 0)
        {
            // The count is lowered before the result screen starts; onResume then shows the new
            // value if the user returns.
            VehicleEvaluationAPI.setEvaluationsCount(this, VehicleEvaluationAPI.getEvaluationsCount(this) - 1);

            Intent nextActivity = new Intent(this, VehicleEvaluationResultActivity.class);
            startActivity(nextActivity);
        }
        else
        {
            showPaymentSelectionDialog();
        }
    }

    /**
     * Offers at most two payment methods, as the dialog's two buttons. The first card or sms entry
     * becomes the positive button and the second, if present, the negative one; any further
     * matching entry is ignored. Either button stores its method in the order and opens the
     * confirmation screen.
     */
    void showPaymentSelectionDialog()
    {
        try
        {
            // Cleared first so that reopening the dialog does not add the same methods twice.
            paymentMethodList.clear();

            if(SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("payment_type"))
            {
                JSONObject jsItem;
                JSONArray jsList = SollenoApplication.vehicleEvaluationNomenclator.getJSONArray("payment_type");

                for(int i = 0; i < jsList.length(); i++)
                {
                    jsItem = jsList.getJSONObject(i);

                    // Names match ignoring case. A kept entry also needs code, price, currency and
                    // text. A missing key throws into the catch and drops the whole dialog, even
                    // if other entries were valid.
                    if(jsItem.has("name") && (jsItem.getString("name").equalsIgnoreCase("card") || jsItem.getString("name").equalsIgnoreCase("sms")))
                    {
                        VehicleEvaluationPaymentMethodObject item = new VehicleEvaluationPaymentMethodObject();
                        item.code = jsItem.getString("code");
                        item.name = jsItem.getString("name");
                        item.price = jsItem.getString("price");
                        item.currency = jsItem.getString("currency");
                        item.text = jsItem.getString("text");

                        paymentMethodList.add(item);
                    }
                }
            }

            // No matching entry leads to the same error message that the catch shows for malformed
            // data.
            if(paymentMethodList.size() > 0)
            {
                dialogSelectionEnabled = true;

                dialog = new SimpleDialog(this);
                dialog.title("Alege modalitatea de plata");
                dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());

                // Each button is labelled with the raw name from the nomenclator.
                dialog.positiveAction(paymentMethodList.get(0).name);
                dialog.positiveActionClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialogSelectionEnabled = false;

                        SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod = paymentMethodList.get(0);
                        dialog.dismiss();

                        Intent nextActivity = new Intent(VehicleEvaluationFormActivity.this, VehicleEvaluationConfirmationActivity.class);
                        startActivity(nextActivity);
                    }
                });

                // When only one method matches, the dialog has no negative button and therefore no
                // cancel button.
                if(paymentMethodList.size() > 1)
                {
                    dialog.negativeAction(paymentMethodList.get(1).name);
                    dialog.negativeActionClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialogSelectionEnabled = false;

                            SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod = paymentMethodList.get(1);
                            dialog.dismiss();

                            Intent nextActivity = new Intent(VehicleEvaluationFormActivity.this, VehicleEvaluationConfirmationActivity.class);
                            startActivity(nextActivity);
                        }
                    });
                }

                dialog.show();
            }
            else
            {
                showSimpleDialog(this, "Eroare", "Nu s-a gasit nici o metoda de plata.");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            showSimpleDialog(this, "Eroare", "Nu s-a gasit nici o metoda de plata.");
        }
    }

    /**
     * Maps a payment type to a display title, ignoring case: card and sms get their own texts, and
     * any other value gets an empty string.
     */
    String getPaymentTypeTitle(String type)
    {
        String name = "";

        if(type.equalsIgnoreCase("card"))
        {
            name = "Plateste prin card bancar";
        }
        else if(type.equalsIgnoreCase("sms"))
        {
            name = "Plateste prin SMS";
        }

        return name;
    }

    /**
     * Resets the selection of the given row and of all rows that depend on it (cases fall through).
     */
    void onValuesChanged(int rowIdx)
    {
        switch(rowIdx)
        {
            case 1:
                // listValue1 is not touched here; the manufacturer handler writes the new name
                // into it right after this call.
                SollenoApplication.vehicleEvaluationOrderInfo.model = new VehicleEvaluationModelObject();
                listValue2.setText("");
                modelList.clear();

            case 2:
                SollenoApplication.vehicleEvaluationOrderInfo.year = "";
                listValue2.setText("");
                yearsList.clear();

            case 3:
                // After a year change the month becomes 6, not empty, so the month dialog
                // preselects index 5 and getMonthName finds the month6 resource. The engine row
                // and list are emptied here as well, before case 4 replaces the engine object.
                SollenoApplication.vehicleEvaluationOrderInfo.month = "6";
                listValue3.setText("");
                engineList.clear();

            case 4:
                SollenoApplication.vehicleEvaluationOrderInfo.engine = new VehicleEvaluationEngineObject();
                listValue3.setText("");
                engineList.clear();

            case 5:
                SollenoApplication.vehicleEvaluationOrderInfo.chassis = new VehicleEvaluationChassisObject();
                listValue4.setText("");
                chassisList.clear();

            case 6:
                SollenoApplication.vehicleEvaluationOrderInfo.equipment = new VehicleEvaluationEquipmentObject();
                listValue5.setText("");
                equipmentList.clear();
        }
    }

    /**
     * Loads the nomenclator, whose texts feed the info button and whose payment_type entries feed
     * the price label and the payment dialog. On success the whole data object is stored
     * application-wide and the counter view is rebuilt. On failure the nomenclator keeps its
     * earlier value and an error dialog is shown.
     */
    void getTexts()
    {
        showProgress(getResources().getString(R.string.loading_text));

        VehicleEvaluationAPI.getNomenclator(this, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "";
                String wsCallMessage = "";
                JSONObject jsResponse;

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if(!response.getContent().isEmpty())
                    {
                        jsResponse = new JSONObject(response.getContent());

                        if(jsResponse.has("response"))
                        {
                            jsResponse = jsResponse.getJSONObject("response");

                            if(jsResponse.has("message"))
                            {
                                wsCallMessage = jsResponse.getString("message");
                            }

                            if(jsResponse.has("status"))
                            {
                                wsCallStatus = jsResponse.getString("status");

                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if(jsResponse.has("data"))
                                    {
                                        // The whole data object becomes the application-wide
                                        // nomenclator. Success shows no dialog; the button label
                                        // is refreshed below.
                                        SollenoApplication.vehicleEvaluationNomenclator = jsResponse.getJSONObject("data");
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                // loadCounterView changes views, so it is posted to the UI thread, and it is
                // skipped once the activity is finishing.
                if(wsCallStatus.equalsIgnoreCase("ok") && !isFinishing())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadCounterView();
                        }
                    });
                }

                if(!wsCallStatus.equalsIgnoreCase("ok"))
                {
                    if(!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSimpleDialog(VehicleEvaluationFormActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Shared builder for the list dialogs. It opens a single-choice list with the given
     * preselected index, -1 meaning none, plus a Cancel button and the given listener, and it arms
     * dialogSelectionEnabled. The lowercased title decides extra buttons: a title containing
     * "model" gets a Marca button, and one containing "luna" gets An and OK buttons. Renaming a
     * title therefore changes these buttons.
     */
    void showSelectionDialog(String title, CharSequence[] items, int selectedItemIndex, SimpleDialog.OnSelectionChangedListener listner)
    {
        // Armed before the dialog exists, so the first selection in the new dialog is always
        // handled, whatever the previous dialog left behind.
        dialogSelectionEnabled = true;

        dialog = new SimpleDialog(this);
        dialog.title(title);
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());

        dialog.items(items, selectedItemIndex);
        dialog.negativeAction("Cancel");
        dialog.negativeActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.onSelectionChangedListener(listner);

        if(title.toLowerCase().contains("model"))
        {
            dialog.positiveAction("Marca");
            dialog.positiveActionClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dismiss comes first because showManufacturerListDialog replaces the
                    // shared dialog field.
                    dialog.dismiss();

                    showManufacturerListDialog();
                }
            });
        }
        else if(title.toLowerCase().contains("luna"))
        {
            // Sets the negative button again, after the Cancel setup above, so that this dialog
            // goes back to the year list.
            dialog.negativeAction("An");
            dialog.negativeActionClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                    showYearListDialog();
                }
            });

            dialog.positiveAction("OK");
            dialog.positiveActionClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The highlighted index is read only when OK is pressed; index 4 becomes the
                    // month 5. A different month resets engine, chassis and equipment through
                    // onValuesChanged(4), and only then is the new month stored and the row text
                    // rebuilt.
                    String item = "" + (dialog.getSelectedIndex() + 1);

                    if(!item.equalsIgnoreCase(SollenoApplication.vehicleEvaluationOrderInfo.month))
                    {
                        onValuesChanged(4);
                    }

                    SollenoApplication.vehicleEvaluationOrderInfo.month = item;
                    listValue2.setText(SollenoApplication.vehicleEvaluationOrderInfo.year + " " + getMonthName(SollenoApplication.vehicleEvaluationOrderInfo.month));

                    dialog.dismiss();
                }
            });
            // With the listener cleared, tapping a month only highlights it; no code here runs
            // until OK is pressed.
            dialog.onSelectionChangedListener(null);
        }

        dialog.show();
    }
}
