/*
 * Screen where the user accepts a chosen service offer by giving contact details and a time window
 * in which the service may call. doAfter loads the offer kept in CSMDataStore and sets up the
 * start-hour picker, while the @AttachText methods supply offer details and the stored user's
 * name, phone and email for the views. Picking a start hour rebuilds the end-hour picker in
 * propertyChanged. Pressing send runs validData, then asyncAcceptOffer posts through
 * API.acceptOffer and, on success, shows a confirmation and can share to Facebook. The remaining
 * lifecycle overrides keep the Facebook status callback attached while the activity is started,
 * and pass activity results and saved state to the active session.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.FormatUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.utils.FacebookUtils;
import net.zenvevik.android.solleno.utils.UserUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.OptionInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

@EActivity(R.layout.mr_car_service_marketplace__accept_oferta_activity)
public class AcceptOfertaActivity extends ActivityBaseWhite
{
    //region UI fields
    @ViewById(R.id.csm_oferta_contactat_orar) OptionInput availableHours;
    @ViewById(R.id.csm_oferta_contactat_orar_end) OptionInput availableHoursEnd;
    @ViewById(R.id.csm_oferta_contactat_orar_label)
    TextView availableHoursLabel;
    @ViewById(R.id.csm_oferta_accept_nume)
    EditText name;
    @ViewById(R.id.csm_oferta_accept_nume_label)
    TextView nameLabel;
    @ViewById(R.id.csm_oferta_accept_telefon)
    EditText phone;
    @ViewById(R.id.csm_oferta_accept_telefon_label)
    TextView phoneLabel;
    @ViewById(R.id.csm_oferta_accept_email)
    EditText email;
    @ViewById(R.id.csm_oferta_accept_email_label)
    TextView emailLabel;
    //endregion

    private Utils.Errors errorUtils;
    /**
     * Guard against sending the same acceptance twice. It is set when a request starts and cleared
     * in both response callbacks, so taps in between start nothing.
     */
    private boolean      trimiteClicked = false;
    /**
     * Routes Facebook session state changes to onSessionStateChange. onStart adds it to the active
     * session and onStop removes it.
     */
    Session.StatusCallback statusCallback =
            new Session.StatusCallback()
            {
                @Override
                public void call(Session session, SessionState state, Exception exception)
                {
                    onSessionStateChange(session, state, exception);
                }
            };
    /**
     * Labels currently shown as in error. validData fills the list and resetErrors restores and
     * empties it.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<>();
    /**
     * doAfter replaces this with the offer held in CSMDataStore; the empty instance only covers
     * the time before that.
     */
    private Oferta              oferta      = new Oferta();

    //region Attaches
    @AttachText(R.id.ofertaDetails_service)
    public String attachServiceTitle()
    {
        // With no offer the result is "Service". A null or empty location title falls back to the
        // offer's userID as text, e.g. title "" with userID 42 gives "42". Otherwise the title
        // itself is used.
        return oferta != null ? oferta.location.getTitle() == null ? String
                .valueOf(oferta.userID) : !oferta.location.getTitle().isEmpty() ? oferta.location
                .getTitle() : String.valueOf(oferta.userID) : "Service";
    }

    @AttachText(R.id.ofertaDetails_adress)
    public String attachAddress()
    {
        // Gives the placeholder "Adresa" when there is no offer or its address is empty.
        return oferta != null && !oferta.location.getAddress().isEmpty() ? oferta.location
                .getAddress() : "Adresa";
    }

    @AttachText(R.id.ofertaDetails_city)
    public String attachCity()
    {
        // Both county and city set gives "County, City". An empty county gives only the city. An
        // empty city, or no offer, gives an empty string.
        return oferta != null && !oferta.location.getCity().isEmpty() ?
                !oferta.location.getCounty().isEmpty() ?
                        oferta.location.getCounty() + ", " + oferta.location.getCity() : oferta.location.getCity() : "";
    }

    @AttachText(R.id.ofertaDetails_price)
    public String attachServicePrice()
    {
        // Price goes through FormatUtils.customFormat, with "Pret" as placeholder when there is no
        // offer.
        return oferta != null ? FormatUtils.customFormat(oferta.price) : "Pret";
    }

    @AttachText(R.id.csm_oferta_accept_nume)
    public String getName()
    {
        // Contact fields are prefilled from the stored user profile, and null values become empty
        // strings.
        String name = DataStore.getInstance().user.nameAndSurname;
        return name == null ? "" : name;
    }

    @AttachText(R.id.csm_oferta_accept_telefon)
    public String getPhone()
    {
        String phone = DataStore.getInstance().user.phone;
        return phone == null ? "" : phone;
    }

    @AttachText(R.id.csm_oferta_accept_email)
    public String getEmail()
    {
        String email = DataStore.getInstance().user.email;
        return email == null ? "" : email;
    }
    //endregion Attaches


    @Click(R.id.csm_trimite_oferta_btn)
    public void trimiteClicked()
    {
        // Validation runs on every tap, so error labels refresh even while a request is pending.
        // Only a valid form with no request in flight starts a new one.
        if (validData())
        {
            if (!trimiteClicked)
            {
                trimiteClicked = true;
                asyncAcceptOffer();
            }
        } else
        {
            Toast.makeText(getContext(), "Va rugam sa completati corect toate campurile marcate.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @AfterViews
    public void doAfter()
    {
        // The offer, title, pickers and error state are all set before attachData is called at the
        // end.
        oferta = CSMDataStore.getInstance().detailedOffer;

        if (CSMDataStore.getInstance().currentCerere != null)
        {
            // The title includes the current request's title when one exists.
            setTitle("Accepta oferta " + CSMDataStore.getInstance().currentCerere.title);
        } else
        {
            setTitle("Accepta oferta");
        }
        wrapToView();
        resetErrors();

        attachData();
    }

    public void wrapToView()
    {

        // Start hours 0 to 23.
        Integer ora[] = new Integer[24];
        for (int i = 0; i < 24; ++i)
        {
            ora[i] = i;
        }

        availableHours.setComparator(new Comparator<Integer>()
        {
            @Override
            public int compare(Integer lhs, Integer rhs)
            {
                // Equals lhs - rhs, which orders hours ascending.
                return -(rhs - lhs);
            }
        });
        availableHours.setContent(ora);
        availableHours.setFormatter(valueFormatter);
        // The end picker stays disabled until a start hour is chosen; propertyChanged enables it.
        availableHoursEnd.setEnabled(false);
        // Registers this activity so start-hour changes reach propertyChanged.
        availableHours.addListener(this);

    } ValueFormatter<Integer> valueFormatter = new ValueFormatter<Integer>()
    {
        @Override
        public CharSequence toString(Integer integer)
        {
            // For example, 9 is shown as "9:00".
            return integer + ":00";
        }
    };

    @Override
    public void propertyChanged(PropertyChange event)
    {
        // Only changes from the start picker rebuild the end picker; every event still reaches
        // super at the end.
        if (event.confirmIssuer(availableHours))
        {
            // Clears any earlier end hour, which may not lie after the new start.
            availableHoursEnd.setValue(null);
            if (availableHours.getValue() != null && availableHours.getValue().toString() != null)
            {
                // end hours run downwards from 23 to just after the chosen start hour
                Integer ora2[] = new Integer[23 - Integer.parseInt(availableHours.getValue()
                                                                                 .toString())];
                for (int i = 0; i < 23 - Integer.parseInt(availableHours.getValue()
                                                                        .toString()); ++i)
                {
                    ora2[i] = 23 - i;
                }

                availableHoursEnd.setComparator(new Comparator<Integer>()
                {
                    @Override
                    public int compare(Integer lhs, Integer rhs)
                    {
                        return -(rhs - lhs);
                    }
                });

                availableHoursEnd.setFormatter(valueFormatter);

                availableHoursEnd.setContent(ora2);
                availableHoursEnd.setEnabled(true);
            }
        }

        // Passes the event on so the base class handling still runs.
        super.propertyChanged(event);
    }

    public void asyncAcceptOffer()
    {
        try
        {
            // The button stays unclickable while the request runs. Only onError makes it clickable
            // again.
            findViewById(R.id.csm_trimite_oferta_btn).setClickable(false);
        } catch (NullPointerException e)
        {
            Logger.e(e);
        }
        String availableHoursString;
        String availableHoursEndString;

        // Missing hours fall back to the whole day: no start gives "0" and no end gives "24". An
        // untouched form sends "0-24", and start 8 alone sends "8-24".
        if (availableHours.getValue() != null)
            availableHoursString = availableHours.getValue().toString();
        else
            availableHoursString = "0";

        if (availableHoursEnd.getValue() != null)
            availableHoursEndString = availableHoursEnd.getValue().toString();
        else
            availableHoursEndString = "24";

        // The window is sent as one "start-end" string, together with the offer ID, its request ID
        // and the three contact fields as typed.
        API.acceptOffer(getContext(), availableHoursString + "-" + availableHoursEndString,oferta.ID,oferta.requestID, name.getText()
                .toString(), phone.getText().toString(), email.getText().toString(),
                new WebRequest.WebRequestListener()
                {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response)
                    {
                        analyticsUtils.trackUiAction("csm_sent_request");
                        // Resets the guard. The button was made unclickable before the request and
                        // is not re-enabled here.
                        trimiteClicked = false;
                        try
                        {
                            ViewUtils.hideSoftKeyboard(email, getContext());
                            // The confirmation names the service through attachServiceTitle, using
                            // the same fallback to userID.
                            AlertDialog.Builder send = new AlertDialog.Builder(getContext());
                            send.setTitle("Oferta acceptata cu succes!");
                            send.setMessage("Vei fi contactat in cel mai scurt timp de " +
                                    attachServiceTitle());
                            send.setNeutralButton("Inchide", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                    // Flags the offers list to reload and returns to it with
                                    // FLAG_ACTIVITY_CLEAR_TOP, so activities above it are removed.
                                    // It then closes this screen.
                                    ViewOffersActivity.needsRefresh = true;
                                    ViewOffersActivity_.intent(getContext())
                                                       .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                       .start();
                                    AcceptOfertaActivity.this.finish();
                                }
                            });
                            send.show();
                        } catch (WindowManager.BadTokenException e)
                        {
                            Logger.e(e);
                        }
                        CheckBox shareDialog = (CheckBox) findViewById(R.id.csm_oferta_share_checkbox);

                        // Sharing happens only when the share box is ticked.
                        if (shareDialog.isChecked())
                        {
                            String serviceText = "Service";
                            String descriereText = "";
                            // Uses the same title rule as attachServiceTitle, plus the offer
                            // description when it is non-empty.
                            if (oferta != null)
                            {
                                if (oferta.location.getTitle() == null)
                                {
                                    serviceText = String.valueOf(oferta.userID);
                                } else if (!oferta.location.getTitle().isEmpty())
                                {
                                    serviceText = oferta.location.getTitle();
                                } else
                                {
                                    serviceText = String.valueOf(oferta.userID);
                                }
                                if (oferta.description != null && !oferta.description.isEmpty())
                                {
                                    descriereText = oferta.description;
                                }
                            }
                            // Uses the native Facebook share dialog when it can be presented.
                            // Otherwise the web sharer URL opens through an ACTION_VIEW intent.
                            if (FacebookDialog.canPresentShareDialog(getContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
                            {
                                new UiLifecycleHelper(AcceptOfertaActivity.this, statusCallback);

                                FacebookDialog shareDiag = null;
                                    shareDiag = new FacebookDialog.ShareDialogBuilder(AcceptOfertaActivity.this)
                                            .setCaption("Am acceptat oferta de la service "+serviceText+" pentru "+descriereText)
                                            .setLink("www.carsite.example")
                                            .build();

                                shareDiag.present();

                            }  else
                            {
                                String urlToShare = "www.carsite.example";
                                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response)
                    {
                        // Resets the guard and re-enables the button so the user can retry after
                        // the error toast.
                        trimiteClicked = false;
                        analyticsUtils.trackUiAction("csm_failed");
                        try
                        {
                            findViewById(R.id.csm_trimite_oferta_btn).setClickable(true);
                        } catch (NullPointerException e)
                        {
                            Logger.e(e);
                        }
                        Toast.makeText(getContext(),
                                "Eroare server! Oferta nu a fost acceptata",
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );

    }

    //region Validare

    /**
     * Functia verifica daca datele trimise prin formular sunt valide pentru a putea fi trimise la API
     *
     * @return Boolean
     */
    private boolean validData()
    {
        // Rules: the phone needs at least 10 characters, the email must be non-empty and match the
        // pattern below, and the name needs at least 2 characters. The label of each failing field
        // is collected and then marked.
        boolean dataOk = true;
        // Clears the marks from the previous attempt first, so fields that were fixed stop showing
        // as wrong.
        resetErrors();

//Validare telefon - trebuie completat
        if (phone.getText() == null)
        {
            errorLabels.add(phoneLabel);
        } else if (phone.getText().toString().isEmpty() || phone.getText().length() < 10)
        {
            errorLabels.add(phoneLabel);
        }

//Validare Email - trebuie completat
        if (email.getText() == null)
        {
            errorLabels.add(emailLabel);
        } else if (email.getText().toString().isEmpty())
        {
            errorLabels.add(emailLabel);
        } else
        {
            // Case-insensitive: characters, an @, a domain, a dot and a final part of 2 to 6
            // letters. A value with no dot after the @, or a one-letter ending, fails.
            Pattern VALID_EMAIL_ADDRESS_REGEX =
                    Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                            Pattern.CASE_INSENSITIVE);
            if (!VALID_EMAIL_ADDRESS_REGEX.matcher(email.getText().toString()).find())
            {
                errorLabels.add(emailLabel);
            }
        }
//Validare Nume - trebuie completat
        if (name.getText() == null)
        {
            errorLabels.add(nameLabel);
        }
        if (name.getText().toString().equals("") || name.getText().length() < 2)
        {
            errorLabels.add(nameLabel);
        }

//// Afisare eroare TextView
        if (errorLabels.size() > 0)
        {
            dataOk = false;
            for (TextView errorLabel : errorLabels)
            {
                getErrorUtils().setInError(errorLabel);
            }
        }

        return dataOk;
    }

    private void resetErrors()
    {
        // Every marked label is restored before the list is cleared. Clearing first would leave
        // labels in the error style.
        for (TextView errorLabel : errorLabels)
        {
            getErrorUtils().restoreFromError(errorLabel);
        }
        errorLabels.clear();

    }

    private Utils.Errors getErrorUtils()
    {
        // Created on first use and reused afterwards.
        if (errorUtils == null)
        {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }
    //endregion  Validare

    //region FacebookUtils
    public void loginAndPost()
    {
        try
        {
            // Reuses the active Facebook session, or opens one with the status callback if there
            // is none.
            Session session = Session.getActiveSession();
            if (session == null)
            {
                session = Session.openActiveSession(this, true, statusCallback);
            }

            List<String> permissions = new ArrayList<String>();
            permissions.add("email");

            // A session that is neither opened nor closed is opened for reading with the callback.
            // Otherwise openActiveSession is called again.
            if (!session.isOpened() && !session.isClosed())
            {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            } else
            {
                Session.openActiveSession(this, true, statusCallback);
            }
        } catch (Exception e)
        {
            // Any failure in the login flow is only logged.
            Logger.e(e);
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
        try
        {
            // An open session fetches the user's profile asynchronously and saves the login
            // details when a user comes back, then publishes a story. A closed session is only
            // logged.
            if (state.isOpened())
            {
                Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback()
                {
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        if (user != null)
                        {
                            UserUtils.saveLoginDetails(user, getApplicationContext());
                        }
                    }
                });
                Request.executeBatchAsync(meRequest);
                Logger.d("FB Logged in...");
                FacebookUtils.publishStory(getApplicationContext());

            } else if (state.isClosed())
            {
                Logger.d("FB Logged out...");
            }
        } catch (Exception e)
        {
            Logger.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Passes the result to the active Facebook session. With no active session, the
            // NullPointerException is logged.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } catch (NullPointerException e)
        {
            Logger.e(e);
        }
    }
    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            // Stores the active Facebook session in the saved state; with no session, the
            // exception is logged.
            Session session = Session.getActiveSession();
            Session
                    .saveSession(session, outState);
        } catch (NullPointerException e)
        {
            Logger.e(e);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // Attaches the callback while the activity is started, and onStop removes it again.
            // With no active session, the exception is logged.
            Session.getActiveSession().addCallback(statusCallback);
        } catch (NullPointerException e)
        {
            Logger.e(e);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            Session.getActiveSession().removeCallback(statusCallback);
        } catch (NullPointerException e)
        {
            Logger.e(e);
        }
    }
}
