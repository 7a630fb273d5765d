/*
 * Collects contact details after the scoring step and sends them through
 * SollenoApi.saveCreditInfo. The request also carries the search criteria stored in DataStore, the
 * selected credit links and the scoring answers. doAfter fills the county spinner and attaches
 * listeners that clear each field's error label when it changes, and clickCauta submits only when
 * validatedInput passes. On success an alert is shown whose action returns to the calculator
 * screen with the screens above it cleared; on failure an alert asks the user to retry.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.constants.Judete;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Notifier;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

@EActivity(R.layout._calculator_financiar_after_scoring)
public class CalculatorFinanciar_AfterScoring extends ActivityBaseWhite {

    private DataStore dataStore = DataStore.getInstance();

    /**
     * Pipe-separated links of the chosen offers, forwarded unchanged in the save request.
     */
    @Extra
    String creditList;
    private Utils.Errors errorUtils;

    /**
     * Scoring answers received from the previous screen, forwarded unchanged in the save request.
     */
    @Extra
    public String answers;

    @ViewById(R.id.focusStealer)
    public View                focusStealer;

    @ViewById(R.id.numeValue)
    public TextView numeValue;

    @ViewById(R.id.prenumeValue)
    public TextView prenumeValue;

    @ViewById(R.id.emailValue)
    public TextView emailValue;

    @ViewById(R.id.telefonValue)
    public TextView telefonValue;

    /**
     * Looked up in doAfter and null until then.
     */
    public EnumOptionInput<Judete> spJudet;

    @ViewById(R.id.orasValue)
    public TextView orasValue;

    /**
     * Runs on every window focus change, so the keyboard is hidden whenever the window or a dialog
     * gains or loses focus.
     */
    @SuppressWarnings("unused")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideKeyboard();
    }

    @AfterViews
    @SuppressWarnings("unchecked")
    public void doAfter() {
        // Looked up here: AndroidAnnotations 2.7.1 cannot inject generic fields.
        spJudet = (EnumOptionInput<Judete>) findViewById(R.id.judetValue);
        // Every county constant is offered, labelled by its name field.
        spJudet.setContent(Judete.class, Judete.values());
        spJudet.setFormatter(new ValueFormatter<Judete>() {
                                                      @Override
                                                      public CharSequence toString(Judete j) {
                                                          return j.name;
                                                      }
                                                  }
        );
        spJudet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.textViewJudet);
            }
        });

        // Each text field clears only its own label on change, pairing the nume, prenume, email,
        // telefon and oras fields with the matching textView labels.
        restoreTextViewError(numeValue, R.id.textViewNume);
        restoreTextViewError(prenumeValue, R.id.textViewPrenume);
        restoreTextViewError(emailValue, R.id.textViewEmail);
        restoreTextViewError(telefonValue, R.id.textViewTelefon);
        restoreTextViewError(orasValue, R.id.textViewOras);
    }

    @Click(R.id.cautaButton)
    public void clickCauta() {
        if (validatedInput()) {

            UserDetails userDetails = new UserDetails();
            userDetails.firstName = prenumeValue.getText().toString();
            userDetails.lastName = numeValue.getText().toString();
            userDetails.email = emailValue.getText().toString();
            userDetails.phone = telefonValue.getText().toString();
            // Cannot be null here because validatedInput rejects a missing county.
            userDetails.judet = spJudet.getValue().name;
            userDetails.oras = orasValue.getText().toString();

            SollenoApi api = new SollenoApi(CalculatorFinanciar_AfterScoring.this);
            // The criteria come from DataStore as the search screen stored them, while the links
            // and answers come from this activity's extras.
            api.saveCreditInfo(
                    dataStore.calculatorFinanciarData.get(),
                    this.creditList,
                    this.answers,
                    userDetails,
                    new WebRequest.WebRequestListener() {
                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            Notifier.alert(
                                    CalculatorFinanciar_AfterScoring.this,
                                    "Succes",
                                    "Veti fi contactat in curand de catre unul dintre angajatii nostri",
                                    new Delegates.Action0() {
                                        @Override
                                        public void run() {
                                            // The action passed to the success alert; with
                                            // CLEAR_TOP and SINGLE_TOP, an existing calculator
                                            // instance in the task is reused and the screens above
                                            // it are closed.
                                            CalculatorFinanciar_.intent(CalculatorFinanciar_AfterScoring.this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                                        }
                                    });
                        }

                        @Override
                        public void onError(WebRequest.Response.Status status,
                                            final WebRequest.Response response) {
                            // Nothing is retried automatically, and the form keeps its contents so
                            // the user can submit again.
                            Notifier.alert(CalculatorFinanciar_AfterScoring.this, "Eroare", "Cererea catre server a esuat, va rugam incercati din nou");
                        }
                    }
            );
        }
    }

    /**
     * Clears the given label on each text change of the input; the other two callbacks do nothing.
     */
    public void restoreTextViewError(TextView input, final int errorlabel) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                restoreFromError(errorlabel);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private boolean validatedInput() {

        List<TextView> errorLabels = new ArrayList<TextView>();

        if (spJudet.getValue()==null) {
            errorLabels.add((TextView) findViewById(R.id.textViewJudet));
        }

        if ( numeValue.getText().toString().isEmpty() ) {
            errorLabels.add((TextView) findViewById(R.id.textViewNume));
        }

        if ( prenumeValue.getText().toString().isEmpty() ) {
            errorLabels.add((TextView) findViewById(R.id.textViewPrenume));
        }

        if ( telefonValue.getText().toString().isEmpty() ) {
            errorLabels.add((TextView) findViewById(R.id.textViewTelefon));
        }

        if ( emailValue.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher( emailValue.getText().toString() ).matches() ) {
            errorLabels.add((TextView) findViewById(R.id.textViewEmail));
        }

        if ( orasValue.getText().toString().isEmpty() ) {
            errorLabels.add((TextView) findViewById(R.id.textViewOras));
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

    /**
     * When nothing has focus, the null view makes the call throw; the exception is swallowed and
     * focusStealer still takes focus.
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

// SUPPORT DATA
    public class UserDetails {
        /**
         * Filled from the prenume field, while lastName comes from the nume field.
         */
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        /**
         * Holds the name field of the chosen Judete constant, not the constant itself.
         */
        public String judet;
        public String oras;
    }
}
