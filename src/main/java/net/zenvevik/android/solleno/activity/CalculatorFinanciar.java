/*
 * Collects loan criteria, validates them, stores them in DataStore, queries
 * SollenoApi.searchCredits, and turns the JSON reply into CreditModel entries before opening the
 * results screen. The criteria are loan type, leasing type, down payment, period and amount. Once
 * the views are bound, doInit looks up the generic spinners and attachData fills them, wires the
 * error-clearing listeners and registers this activity as the loan type's listener, so that
 * propertyChanged can call bindingHelper.bind() for the @AttachText and @AttachVisibility methods.
 * Each input has its own error label, which validatedInput marks and which is cleared when the
 * user touches that input. A launch from a push notification also marks the entry viewed and may
 * forward the stored intent.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.CalculatorFinanciarData;
import net.zenvevik.android.solleno.model.CreditModel;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;
import net.zenvevik.android.widget.inputs.TextInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout._calculator_financiar)
public class CalculatorFinanciar extends ActivityBaseWhite {

    /**
     * Shown unchanged in tv_search_criterious by setValueIfAny; it stays null when the launching
     * intent has no "value" extra.
     */
    @Extra("value")
    String         extraValue;

    /**
     * Takes focus after the keyboard is hidden, so no text input keeps the cursor.
     */
    @ViewById(R.id.focusStealer)
    public View                   focusStealer;

    /**
     * The value of this spinner decides which rows validatedInput checks and which rows are
     * visible; it is assigned in doInit and is null before the views are bound.
     */
    public EnumOptionInput<TipImprumut> spLoanType;

    public EnumOptionInput<TipLeasing>  spLeasingType;

    public OptionInput<Integer>         spAvansCredit;

    public OptionInput<Integer>         spPerioadaCredit;

    @ViewById(R.id.valoareAutoValue)
    public TextInput                    valoareAuto;

    /**
     * Shared singleton through which the search criteria and the parsed offers reach the results
     * and after-scoring screens.
     */
    private DataStore                   dataStore = DataStore.getInstance();

    private Utils.Errors errorUtils;
    /**
     * Criteria of the last valid search, rebuilt on each one; the response callback also reads it
     * for the amount text.
     */
    private CalculatorFinanciarData searchModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When opened from a push notification, marks its stored entry as viewed; a missing
        // "push_entry" extra gives id 0.
        if (getIntent().getBooleanExtra("pushnotification",false)) {
            DBNotifications dbNots = new DBNotifications();
            dbNots.setViewed(getIntent().getLongExtra("push_entry", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("onResume().intent: " + SolleNoActivity.intent);
        // SolleNoActivity.intent is static and shared. It is started once and then cleared, so
        // later resumes do not launch it again.
        if (SolleNoActivity.intent!=null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification",false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
            if (SolleNoActivity.intent.getBooleanExtra("pushnotification",false)) {
                Logger.e("START onCreate().createNotification");
                startActivity(SolleNoActivity.intent);
                SolleNoActivity.intent = null;

                NotificationManager nm= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification whose id is one below SollenoApplication.notificationId.
                nm.cancel(SollenoApplication.notificationId - 1);
                Logger.e("END onCreate().createNotification");
            }
        }
    }

    /**
     * Runs on every gain and loss of window focus, so the soft keyboard is hidden on each change,
     * including when a dialog opens or closes.
     */
    @SuppressWarnings("unused")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideKeyboard();
    }

    /**
     * Personal-needs credit asks for a plain sum, and every other type asks for the car value.
     */
    @AttachText(R.id.valoareAutoText)
    public String showValoareAuto() {
        return (spLoanType.getValue() == TipImprumut.CREDIT_NEVOI) ? "Suma:" : "Valoare Auto:";
    }

    @AttachText(R.id.tv_search_criterious)
    public String setValueIfAny() {
        return extraValue;
    }

    /**
     * The down payment row is hidden only for personal-needs credit, which matches validatedInput
     * skipping the down payment check for that type.
     */
    @SuppressWarnings("unused")
    @AttachVisibility(R.id.LeasingRow)
    public int showAvansCredit() {
        return spLoanType.getValue() != TipImprumut.CREDIT_NEVOI ? View.VISIBLE : View.GONE;
    }

    @SuppressWarnings("unused")
    @AttachVisibility(R.id.perioadaIni)
    public int showPerioadaCredit() {
        return View.VISIBLE;
    }

    /**
     * The leasing type row is shown only for LEASING_AUTO, the one type for which validatedInput
     * requires a leasing type.
     */
    @SuppressWarnings("unused")
    @AttachVisibility(R.id.tipLeasingRow)
    public int showTipLeasing() {
        return (spLoanType.getValue() == TipImprumut.LEASING_AUTO) ? View.VISIBLE
                : View.GONE;
    }

    @AfterViews
    @SuppressWarnings("unchecked")
    public void doInit() {
        // Generic views are looked up here: AndroidAnnotations 2.7.1 cannot inject generic fields.
        spLoanType = (EnumOptionInput<TipImprumut>) findViewById(R.id.loanType);
        spLeasingType = (EnumOptionInput<TipLeasing>) findViewById(R.id.leasingType);
        spAvansCredit = (OptionInput<Integer>) findViewById(R.id.avansValue);
        spPerioadaCredit = (OptionInput<Integer>) findViewById(R.id.perioadaValue);
        // attachData uses the four spinners assigned above, so it runs last.
        attachData();
    }


    @Override
    protected void attachData() {
        // Builds the loan type choices from all enum constants except typeId 3, which leaves
        // CREDIT_AUTO and CREDIT_NEVOI.
        ArrayList<TipImprumut> filteredContent = new ArrayList<TipImprumut>();
        for (TipImprumut tmp: TipImprumut.values()) {
            // leasing is not offered in the loan type spinner
            if (tmp.typeId!=3) {
                filteredContent.add(tmp);
            }
        }

        spLoanType.setContent(TipImprumut.class, filteredContent.toArray(new TipImprumut[filteredContent.size()]));
        // CREDIT_AUTO is preselected, so at start the down payment row is visible and the leasing
        // row is hidden.
        spLoanType.setValue(TipImprumut.CREDIT_AUTO);
        spLoanType.setFormatter(new ValueFormatter<TipImprumut>() {
            @Override
            public CharSequence toString(TipImprumut tipImprumut) {
                // The label is the enum's display name field; typeId 3 yields null.
                return tipImprumut.typeId==3? null:tipImprumut.name;
            }
        });
        // Lets loan type changes reach propertyChanged, which rebinds the dependent labels and
        // rows.
        spLoanType.addListener(this);

        spLeasingType.setContent(TipLeasing.class, TipLeasing.values());
        // Each input clears only its own error label when touched: leasing type clears
        // tv_cylinder_capacity, period clears tv_color, down payment clears tv_fuel and amount
        // clears tv_power.
        spLeasingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.tv_cylinder_capacity);
            }
        });

        // Period choices in years, 1 to 10, which the comparator keeps ascending.
        Integer[] perioadaCredit = new Integer[10];
        for (int i = 1; i <= 10; i++)
            perioadaCredit[i - 1] = i;
        spPerioadaCredit.setComparator(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Plain subtraction cannot overflow here because the values are small positive
                // integers.
                return lhs - rhs;
            }
        });
        spPerioadaCredit.setContent(perioadaCredit);
        spPerioadaCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.tv_color);
            }
        });
        spPerioadaCredit.setFormatter(new ValueFormatter<Integer>() {
            @Override
            public CharSequence toString(Integer o) {
                // Singular for one year and plural otherwise: 1 gives "1 an" and 3 gives "3 ani".
                return o==1 ? o + " an" : o + " ani";
            }
        });

        // Down payment percentages from 10 to 50 in steps of 5, nine values; the index (i / 5) - 2
        // maps 10 to slot 0, 15 to slot 1 and 50 to slot 8.
        Integer[] avansCredit = new Integer[9];
        for (int i = 10; i <= 50; i = i + 5)
            avansCredit[(i / 5) - 2] = i;
        spAvansCredit.setComparator(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        spAvansCredit.setContent(avansCredit);
        spAvansCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.tv_fuel);
            }
        });
        spAvansCredit.setFormatter(new ValueFormatter<Integer>() {
            @Override
            public CharSequence toString(Integer o) {
                return o+"%";
            }
        });

        // Clears the amount error on every text change; the other two callbacks do nothing.
        valoareAuto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                restoreFromError(R.id.tv_power);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The base class work runs only after the inputs are filled and their listeners added.
        super.attachData();
    }





   /**
    * Does nothing unless validatedInput passes; otherwise it builds and stores the criteria, then
    * shows an indeterminate progress dialog until the request ends either way.
    */
   @Click(R.id.cautaButton)
    public void clickCauta() {
       if (validatedInput()) {
           // A spinner with no value is sent as 0, so a leasing type that was never chosen reaches
           // the request as tipLeasing 0.
           int tipLeasing = 0;
           if (spLeasingType.getValue() != null)
               tipLeasing = spLeasingType.getValue().getTypeId();

           int tipImprumut = 0;
           if (spLoanType.getValue() != null)
               tipImprumut = spLoanType.getValue().getTypeId();

           int avansCredit = 0;
           if (spAvansCredit.getValue() != null)
               avansCredit = spAvansCredit.getValue();

           int perioadaCredit = 0;
           if (spPerioadaCredit.getValue() != null)
               perioadaCredit = spPerioadaCredit.getValue();

           searchModel = new CalculatorFinanciarData();

           searchModel.setTipLeasing(tipLeasing);
           searchModel.setTipImprumut(tipImprumut);
           searchModel.setAvans(avansCredit);
           searchModel.setPerioada(perioadaCredit);
           // This parse succeeds because validatedInput has already parsed the same text as a
           // positive int.
           searchModel.setSuma(Integer.parseInt(valoareAuto.getValue().toString()));

           // Stored before the request, so later screens such as the after-scoring form read these
           // criteria from DataStore.
           dataStore.setCalculatorFinanciarData(searchModel);

           final ProgressDialog loader = new ProgressDialog(this);
           loader.setIndeterminate(true);
           loader.setMessage("Incarcare date...");
           loader.show();

           SollenoApi api = new SollenoApi(this);
           api.searchCredits(
                   searchModel.getTipImprumut(),
                   searchModel.getTipLeasing(),
                   searchModel.getSuma(),
                   searchModel.getAvans(),
                   searchModel.getPerioada(),
                   new WebRequest.WebRequestListener() {
               @Override
               public void onRequestSuccessful(WebRequest.Response response) {
                   // Both outcomes dismiss the progress dialog before anything else, so it is gone
                   // before the results screen or the error alert appears.
                   loader.dismiss();
                   List<CreditModel> list = new ArrayList<CreditModel>();
                   // Expects an object holding a "response" object whose "status" equals "ok"
                   // ignoring case and whose "data" array holds one offer per entry; a missing
                   // key, another status or an empty array all lead to showApiError with no
                   // navigation.
                   try {
                       JSONObject resp = new JSONObject(response.getContent());
                       resp = resp.getJSONObject("response");
                       String status = resp.getString("status");
                       if (!status.equalsIgnoreCase("ok")) {
                           throw new Exception("Status not ok !");
                       }
                       JSONArray obj = resp.getJSONArray("data");

                       for(int i = 0; i< obj.length(); i++){
                           CreditModel cm = new CreditModel();

                           cm.setBankName( obj.getJSONObject(i).getString("banca") );
                           cm.setDae( obj.getJSONObject(i).getString("dae") );
                           cm.setDobanda( obj.getJSONObject(i).getString("dobanda") );
                           cm.setLink( obj.getJSONObject(i).getString("link") );
                           cm.setLogo( obj.getJSONObject(i).getString("logo") );
                           cm.setRata( obj.getJSONObject(i).getString("rata") );
                           cm.setTitle( obj.getJSONObject(i).getString("titlu") );
                           // The amount comes from the request, not the reply: a sum of 50000
                           // becomes "50000 RON".
                           cm.setSuma( String.valueOf((int)searchModel.getSuma()) + " RON" );

                           list.add(cm);
                       }
                       if (list.size()==0) {
                           throw new Exception("Api returned no data !");
                       }
                       // The list must be stored before the results screen starts, because that
                       // screen reads it from DataStore.
                       dataStore.setListCreditModels(list);

                       analyticsUtils.trackUiAction("servicii_financiare_cauta");
                       CalculatorFinanciarResults_.intent( CalculatorFinanciar.this ).start();
                   } catch (Exception e) {
                       showApiError();
                       return;
                   }
               }

               @Override
               public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                  loader.dismiss();
                  showApiError();
               }
           });

       }
    }

    /**
     * Network errors, a bad status, parse failures and empty data all produce the same "no
     * results" alert; it cannot be cancelled and closes only through its button.
     */
    private void showApiError() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CalculatorFinanciar.this);

        alertDialogBuilder.setTitle("Lipsa rezultate");
        alertDialogBuilder.setMessage("Pentru criteriile introduse nu s-a gasit niciun rezultat. Te rugam sa modifici parametrii si sa reincerci.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * When nothing has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed; focus still moves to focusStealer.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            View focusedView = getCurrentFocus();
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }
        focusStealer.requestFocusFromTouch();
    }

   /**
    * Collects every failing label before marking any, so all errors show at once; it returns true
    * only when the list stays empty.
    */
   private boolean validatedInput() {

       List<TextView> errorLabels = new ArrayList<TextView>();

       TipImprumut tipImprumut = spLoanType.getValue();

       try {
          // Non-numeric, empty or overflowing text throws NumberFormatException, and 0 or negative
          // values are rejected as well; both paths flag tv_power. For example, "abc" and "0" fail
          // while "15000" passes.
          int x =  Integer.parseInt(valoareAuto.getValue().toString());
          if (x<=0) {
              throw new Exception("Invalid credit value !");
          }
       } catch (Exception e) {
           errorLabels.add((TextView) findViewById(R.id.tv_power));
       }

       if (spPerioadaCredit.getValue()==null) {
           errorLabels.add((TextView) findViewById(R.id.tv_color));
       }

       // The down payment is required for every type except personal-needs credit, and the leasing
       // type only for LEASING_AUTO.
       if (tipImprumut != TipImprumut.CREDIT_NEVOI) {
           if (spAvansCredit.getValue()==null) {
               errorLabels.add((TextView) findViewById(R.id.tv_fuel));
           }
       }

       if (tipImprumut == TipImprumut.LEASING_AUTO) {
           if (spLeasingType.getValue()==null) {
               errorLabels.add((TextView) findViewById(R.id.tv_cylinder_capacity));
           }
       }

       boolean valid = true;

       if (errorLabels.size()>0) {
           valid = false;
           for (TextView label: errorLabels) {
                getErrorUtils().setInError(label);
           }
       }

       return valid;
   }

    /**
     * Created on first use and reused afterwards.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null)
            errorUtils = new Utils.Errors(this);
        return errorUtils;
    }
    private void restoreFromError(int viewid) {
        getErrorUtils().restoreFromError((TextView) findViewById(viewid));
    }



    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void propertyChanged(PropertyChange event) {
        // Only loan type changes trigger bindingHelper.bind(); every other event goes to the base
        // class.
        if (event.confirmIssuer(spLoanType)) {
            bindingHelper.bind();
        } else {
            super.propertyChanged(event);
        }
    }


    /**
     * typeId is the number the search request carries, and toString returns the display text
     * instead of the constant name.
     */
    public static enum TipLeasing {
        P_FIZICA(1, "Persoana Fizica"), P_JURIDICA(2, "Persoana Juridica");

        private int typeId;
        private String name;

        private TipLeasing(int typeId, String name) {
            this.typeId = typeId;
            this.name = name;
        }

        public int getTypeId() {
            return typeId;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * typeId is sent to the API; value 3 is filtered out of the spinner in attachData and gets a
     * null label from its formatter.
     */
    public static enum TipImprumut {
        CREDIT_AUTO(1, "Credit Auto"), CREDIT_NEVOI(2, "Credit Nevoi Personale"), LEASING_AUTO(3, "Leasing Auto");

        private int typeId;
        private String name;

        private TipImprumut(int typeId, String name) {
            this.typeId = typeId;
            this.name = name;
        }

        public int getTypeId() {
            return typeId;
        }

        public String toString() {
            return name;
        }
    }
}
