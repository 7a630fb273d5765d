/*
 * A form screen for writing a review of a location, with name, email, title and text fields plus a
 * price rating of 1 to 4 and a service rating of 1 to 5 chosen with buttons. initialize looks up
 * the views and builds the progress dialog, and setAction wires the rating buttons, which store
 * their choice as strings and change the row backgrounds. When the action bar's right button is
 * dispatched, commandDispatched validates the fields, posts the review on a background thread, and
 * handles the reply in a Runnable posted to mHandler. The screen returns result code 3 after a
 * successful post and 4 when the home button closes it.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleno.services.ComentariiLocatieService;
import com.solleno.utils.MyDialog;

import java.io.IOException;

import net.zenvevik.android.components.Command;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AdaugaComentariuLocatieActivity extends BaseActivity {

    /**
     * Stays null unless the launching intent carries a non-zero idlocatie int extra.
     */
    private String id_locatie = null;
    private String nume = null;
    private String email = null;
    private String titlu = null;
    private String commentariu = null;
    private Button btn_adauga_recenzia_dolari_1;
    private Button btn_adauga_recenzia_dolari_2;
    private Button btn_adauga_recenzia_dolari_3;
    private Button btn_adauga_recenzia_dolari_4;
    private Button btn_adauga_recenzia_stele_1;
    private Button btn_adauga_recenzia_stele_2;
    private Button btn_adauga_recenzia_stele_3;
    private Button btn_adauga_recenzia_stele_4;
    private Button btn_adauga_recenzia_stele_5;
    private TextView tv_adauga_recenzia_preturi;
    private EditText edt_adauga_recenzia_nume;
    private EditText edt_adauga_recenzia_email;
    private EditText edt_adauga_recenzia_titlul_recenziei;
    private EditText edt_adauga_recenzia_descriere;
    private LinearLayout ll_adauga_recenzia_dolari;
    private LinearLayout ll_adauga_recenzia_stele;
    /**
     * Both ratings start at "1", so a review posted without touching the buttons sends the lowest
     * price and service values.
     */
    private String rating_services = "1";
    private String rating_price = "1";
    /**
     * Written by the posting thread and read in the Runnable posted to mHandler. It starts as the
     * failure text, so an exception from the service leaves that text to be shown.
     */
    private String response;
    private Dialog dialog_postam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.adauga_recenzia_ta);
        super.onCreate(savedInstanceState);
        setTitle(R.string.recenzii);

        // getIntExtra returns 0 when the extra is absent, so an absent extra and an explicit 0
        // both leave id_locatie null.
        if (getIntent().getIntExtra("idlocatie", 0) != 0) {
            this.id_locatie = String.valueOf(getIntent().getIntExtra("idlocatie", 0));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initialize() throws Exception {
        ll_adauga_recenzia_stele = (LinearLayout) findViewById(R.id.ll_adauga_recenzia_stele);
        ll_adauga_recenzia_dolari = (LinearLayout) findViewById(R.id.ll_adauga_recenzia_dolari);
        tv_adauga_recenzia_preturi = (TextView) findViewById(R.id.tv_adauga_recenzia_preturi);
        btn_adauga_recenzia_dolari_1 = (Button) findViewById(R.id.btn_adauga_recenzia_dolari_1);
        btn_adauga_recenzia_dolari_2 = (Button) findViewById(R.id.btn_adauga_recenzia_dolari_2);
        btn_adauga_recenzia_dolari_3 = (Button) findViewById(R.id.btn_adauga_recenzia_dolari_3);
        btn_adauga_recenzia_dolari_4 = (Button) findViewById(R.id.btn_adauga_recenzia_dolari_4);
        btn_adauga_recenzia_stele_1 = (Button) findViewById(R.id.btn_adauga_recenzia_stele_1);
        btn_adauga_recenzia_stele_2 = (Button) findViewById(R.id.btn_adauga_recenzia_stele_2);
        btn_adauga_recenzia_stele_3 = (Button) findViewById(R.id.btn_adauga_recenzia_stele_3);
        btn_adauga_recenzia_stele_4 = (Button) findViewById(R.id.btn_adauga_recenzia_stele_4);
        btn_adauga_recenzia_stele_5 = (Button) findViewById(R.id.btn_adauga_recenzia_stele_5);
        edt_adauga_recenzia_nume = (EditText) findViewById(R.id.edt_adauga_recenzia_nume);
        edt_adauga_recenzia_email = (EditText) findViewById(R.id.edt_adauga_recenzia_email);
        edt_adauga_recenzia_titlul_recenziei = (EditText) findViewById(R.id.edt_adauga_recenzia_titlul_recenziei);
        edt_adauga_recenzia_descriere = (EditText) findViewById(R.id.edt_adauga_recenzia_descriere);
        // Built once here and reused on every publish attempt. It is shown while a post is in
        // flight and cancelled when the reply is handled.
        dialog_postam = new Dialog(this);
        dialog_postam.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_postam.setContentView(R.layout.dialog_preloader);
    }

    @Override
    public void setAction() throws Exception {
        // Each price button sets the dollars row background, the price label text and
        // rating_price. The last button clicked wins: tapping 3 then 2 leaves rating_price "2".
        btn_adauga_recenzia_dolari_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_dolari.setBackgroundResource(R.drawable.dolari_shape_unu);
                tv_adauga_recenzia_preturi.setText("Ieftin");
                rating_price = "1";
            }
        });

        btn_adauga_recenzia_dolari_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_dolari.setBackgroundResource(R.drawable.dolari_shape_doi);
                tv_adauga_recenzia_preturi.setText("Acceptabil");
                rating_price = "2";
            }
        });

        btn_adauga_recenzia_dolari_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_dolari.setBackgroundResource(R.drawable.dolari_shape_trei);
                tv_adauga_recenzia_preturi.setText("Scump");
                rating_price = "3";
            }
        });

        btn_adauga_recenzia_dolari_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_dolari.setBackgroundResource(R.drawable.dolari_shape_patru);
                tv_adauga_recenzia_preturi.setText("Foarte scump");
                rating_price = "4";
            }
        });

        // The service buttons work the same way but change only the stars background and
        // rating_services, from "1" to "5".
        btn_adauga_recenzia_stele_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_stele.setBackgroundResource(R.drawable.stars_shape_unu);
                rating_services = "1";
            }
        });

        btn_adauga_recenzia_stele_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_stele.setBackgroundResource(R.drawable.stars_shape_doi);
                rating_services = "2";
            }
        });

        btn_adauga_recenzia_stele_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_stele.setBackgroundResource(R.drawable.stars_shape_trei);
                rating_services = "3";
            }
        });

        btn_adauga_recenzia_stele_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_stele.setBackgroundResource(R.drawable.stars_shape_patru);
                rating_services = "4";
            }
        });

        btn_adauga_recenzia_stele_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_adauga_recenzia_stele.setBackgroundResource(R.drawable.stars_shape_cinci);
                rating_services = "5";
            }
        });

    }

    @Override
    public int getActinobarRightLayoutID() {
        // Supplies the publish button layout for the right side of the action bar.
        return R.layout._actionbar_publish_button;
    }

    @Override
    public void commandDispatched(Command command) {

        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

            // The fields are read at tap time, so the values sent are whatever the form holds at
            // that moment.
            nume = edt_adauga_recenzia_nume.getText().toString();
            email = edt_adauga_recenzia_email.getText().toString();
            titlu = edt_adauga_recenzia_titlul_recenziei.getText().toString();
            commentariu = edt_adauga_recenzia_descriere.getText().toString();

            analyticsUtils.trackUiAction("locatie_publicarecenzii_" + id_locatie);

            // Name, title and text must each be non-empty and not whitespace only. The pattern
            // (\s)* matches a string made entirely of whitespace, so "  " is rejected while " a "
            // passes. The email is checked separately so it gets its own message and focus.
            boolean dataValid = true;
            if (nume != null && nume.length() != 0 && !nume.matches("(\\s)*")) {
                if (titlu != null && titlu.length() != 0 && !titlu.matches("(\\s)*")) {
                    if (commentariu != null && commentariu.length() != 0 && !commentariu.matches("(\\s)*")) {
                        dataValid = true;
                    } else {
                        dataValid = false;
                    }
                } else {
                    dataValid = false;
                }
            } else {
                dataValid = false;
            }

            if (!dataValid) {
                MyDialog.showMessage(this, "Te rugam sa completezi toate campurile!");
                return;
            }

            if (email != null && email.length() != 0 && !email.matches("(\\s)*"))
                dataValid = true;
            else
                dataValid = false;

            boolean validEmail = false;
            if (dataValid)
                validEmail = email.matches(".+@.+[.].+");

            if (!validEmail) {
                MyDialog.showMessage(this, "Te rugam sa adaugi o adresa de email valida");
                // Focus moves to the email field so the user can correct it after closing the
                // message.
                edt_adauga_recenzia_email.setFocusable(true);
                edt_adauga_recenzia_email.requestFocus();
                return;
            }

            Thread t=  new Thread(new Runnable() {

                @Override
                public void run() {

                    // Runs on the worker thread. Exceptions from the service call are only
                    // printed, which leaves response at the failure text.
                    ComentariiLocatieService comentariiService = new ComentariiLocatieService(AdaugaComentariuLocatieActivity.this);
                    response = "Recenzia nu a putut fi trimisa. Te rugam sa incerci din nou.";
                    try {
                        response =  comentariiService.postComentariuLocatie(id_locatie,
                                nume,
                                email,
                                titlu,
                                commentariu,
                                rating_services,
                                rating_price);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is cancelled and the outcome handled in a Runnable posted to
                    // mHandler, not directly in this thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog_postam.cancel();
                            // Success is a substring test, so any reply containing "succes", such
                            // as "success", finishes the screen with result 3. Any other non-null
                            // reply is shown to the user, and a null reply only closes the dialog.
                            if (response != null && response.contains("succes")) {
                                Intent data = new Intent();
                                setResult(3, data);
                                finish();
                            } else if (response != null) {
                                MyDialog.showMessage(AdaugaComentariuLocatieActivity.this, response);
                            }
                        }
                    });
                }

            });
            // The thread is handed to startThreadAndReconnectOnOk, and the progress dialog is
            // shown only when that call returns true.
            if (startThreadAndReconnectOnOk(t,this,null))
                dialog_postam.show();

        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            // Leaving through the home button returns result code 4 with an empty intent.
            Intent data = new Intent();
            setResult(4, data);
            finish();
        } else {
            // Any other command goes to the base class.
            super.commandDispatched(command);
        }
    }
}
