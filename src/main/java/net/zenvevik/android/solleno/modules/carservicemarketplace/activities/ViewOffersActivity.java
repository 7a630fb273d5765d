/*
 * Shows the user's car-service requests in two swipeable tabs, active and history, loaded from the
 * server. `doStuff` builds the tabs and a gesture detector and copies the numeric user id into
 * `CSMDataStore`. It then starts a fetch and may send the user on to the add-car or
 * select-category screens. `asyncGetData` turns the JSON reply into `Cerere` objects and splits
 * them by expiry and history flag. It then toggles the empty-list labels and calls `attachData`
 * and `setListenersOverride`, and `onResume` repeats the fetch whenever the screen returns to the
 * front. `commandDispatched` routes list actions to the edit, renew, messages or offers screens,
 * using the category id. For an accepted request it goes through `asyncGetAcceptedOffer`, which
 * blocks touches until the offers have loaded. The inner `AnimatedTabHostListener` slides tab
 * contents, rebinds the list for the chosen tab and turns horizontal flings into tab changes.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.Toast;

import com.solleno.serviceObjects.LocatieDetalii;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.AddCarActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestITP_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestRevizie_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestVulcanizare_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.ListaCereri;
import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.mr_car_service_marketplace__view_offers_activity)
public class ViewOffersActivity extends ActivityBaseWhite
{
    /**
     * Requests whose `valid_for` is still ahead of the current time and whose history flag is not
     * 1. Each successful fetch replaces this list and `listaCereriInactive` with new objects, and
     * `setListaActive` hands this one to the ACTIVE binding.
     */
    private List<Cerere> listaCereriActive = new ArrayList<Cerere>();
    private List<Cerere> listaCereriInactive = new ArrayList<Cerere>();
    /**
     * While true, `dispatchTouchEvent` returns true without calling super, so no view on the
     * screen receives touches. `asyncGetAcceptedOffer` sets it and clears it on each of its
     * callback paths.
     */
    private boolean blockTouchEvents = false;
    private boolean paused = false;
    public static boolean needsRefresh = false;
    private TabHost tabs;
    /**
     * Taken from the `AnimatedTabHostListener` built in `doStuff`. Both `onTouchEvent` and
     * `gestureListener` feed events into it, so swipes are seen both on empty screen areas and
     * over the lists.
     */
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no child view consumed are passed to the swipe detector here.
        gestureDetector.onTouchEvent(event);
        return false; // return false, otherwise clicks won't be registered
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
        // Short-circuit order matters: when `blockTouchEvents` is true, super is never called, so
        // the event is swallowed rather than delivered.
        return blockTouchEvents || super.dispatchTouchEvent(ev);
    }

    /**
     * Installed on both request lists by `setListenersOverride`. It returns false so each list
     * still handles its own scrolling and item clicks after the detector has seen the event.
     */
    View.OnTouchListener gestureListener;

    @AfterViews
    public void doStuff()
    {
        Logger.e("AfterViews.doStuff()");
        setTitle("Cererile Mele");
        showProgress("Se incarca cererile...");
        tabs = (TabHost) findViewById(R.id.tabHost);
        tabs.setup();
        // The tab tags matter: `onTabChanged` binds the ACTIVE list only for "tag1" and the
        // ISTORIC list for any other tag.
        TabHost.TabSpec spec = tabs.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        View tabview = ViewUtils.createTabView(tabs.getContext(), "Cereri Active");
        spec.setIndicator(tabview);

        tabs.addTab(spec);
        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        tabview = ViewUtils.createTabView(tabs.getContext(), "Istoric Cereri");
        spec.setIndicator(tabview);
        tabs.addTab(spec);

        // This instance is used only for its gesture detector; it is not registered as the
        // tab-change listener here. `setListenersOverride` registers a fresh instance after each
        // fetch. Its constructor does, however, install a touch listener on the TabHost.
        AnimatedTabHostListener animatedTabHostListener = new AnimatedTabHostListener(getContext(), tabs, bindingHelper);
        gestureDetector = animatedTabHostListener.gestureDetector;
        gestureListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };

        User user = DataStore.getInstance().user;
        if(user != null)
        {
            if (user.loggedIn)
            {
                try
                {
                    // `parseInt` throws on a non-numeric id, so `userID` keeps whatever value it
                    // held before.
                    CSMDataStore.getInstance().userID = Integer.parseInt(user.idUser);
                }
                catch (Exception e)
                {
                    // a non-numeric user id is ignored
                }
            }
        }

        asyncGetData();

        Preferences preferences = new Preferences(this);
        // A vehicle id of 0 means none is selected. With no stored cars the add-car flow opens,
        // flagged as coming from the car service; with at least one car the category picker opens
        // instead.
        if(preferences.getCurrentVehicleID() == 0)
        {
            List<Masina> carList = new DBMasina().getList();
            if (carList.isEmpty())
            {
                // Add car
                AddCarActivity_.intent(this).fromCarService(true).start();
            }
            else
            {
                SelectCategoryActivity_.intent(this).start();
            }
        }
        else
        {
            // A vehicle is selected but there is no logged-in user, so the category picker opens.
            // Only a logged-in user with a selected vehicle stays on this list without being sent
            // onward.
            if(user == null || !user.loggedIn)
            {
                SelectCategoryActivity_.intent(this).start();
            }
        }


    }

    /**
     * Starts the request and returns at once; the listener methods run when the reply arrives.
     * Both the success and error paths end by calling `attachData` and `setListenersOverride`, so
     * the lists are bound and their listeners installed whatever the outcome.
     */
    private void asyncGetData()
    {
        User user = DataStore.getInstance().user;
        if(user != null)
        {
            if(user.loggedIn)
            {
                try
                {
                    // Repeats the user-id copy from `doStuff`, so a fetch started from `onResume`
                    // also uses the current user's id.
                    CSMDataStore.getInstance().userID = Integer.parseInt(user.idUser);
                }
                catch(Exception e)
                {
                    // a non-numeric user id is ignored
                }
            }
        }
        API.getRequests(this, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                Logger.e("PAYLOAD: ", response.getContent());
                analyticsUtils.trackUiAction("csm_sent_request");
                try
                {

                    // Fresh lists are made before parsing starts. A failure part-way through
                    // leaves the requests parsed before it in the lists and drops the rest,
                    // because the catch wraps the whole loop.
                    listaCereriActive = new ArrayList<Cerere>();
                    listaCereriInactive = new ArrayList<Cerere>();

                    JSONArray arr;
                    // The reply is expected to have the shape `{"response":{"data":[ ... ]}}`; a
                    // missing level throws a `JSONException` into the catch below.
                    JSONObject obj = new JSONObject(response.getContent());
                    obj = obj.getJSONObject("response");
                    arr = obj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);

                        Cerere cerere = new Cerere();

                        cerere.ID = RequestUtils.getValueOfJSON(obj, "id");

                        if (!obj.isNull("title"))
                            cerere.title = obj.getString("title");
                        if (!obj.isNull("id_category"))
                            cerere.categoryID = obj.getInt("id_category");
                        if (!obj.isNull("description"))
                            cerere.description = obj.getString("description");

                        cerere.location = RequestUtils.getValueOfJSON(obj, "location");
                        cerere.localityID = RequestUtils.getValueOfJSON(obj, "id_locality");
                        cerere.car_category = RequestUtils.getValueOfJSON(obj, "car_category");

                        // `history`, `accepted` and `notification` count as set only when their
                        // string form equals "true" exactly; any other value leaves the field
                        // untouched.
                        if (!obj.isNull("history"))
                        {
                            String histString = obj.getString("history");
                            if(histString.equals("true"))
                                cerere.history = 1;
                        }

                        if (!obj.isNull("accepted"))
                        {
                            String acceptString = obj.getString("accepted");
                            if(acceptString.equals("true"))
                                cerere.accepted = true;
                        }

                        if (!obj.isNull("notification"))
                        {
                            String notify = obj.getString("notification");
                            if(notify.equals("true"))
                                cerere.notification = true;
                        }

                        if (!obj.isNull("car_cc"))
                            cerere.car_cc = obj.getString("car_cc");
                        if (!obj.isNull("car_make_name"))
                            cerere.car_make = obj.getString("car_make_name");
                        if (!obj.isNull("car_model_name"))
                            cerere.car_model = obj.getString("car_model_name");

                        cerere.car_year = RequestUtils.getValueOfJSON(obj, "car_year");
                        cerere.car_fuel = RequestUtils.getValueOfJSON(obj, "car_fuel");
                        cerere.car_hp = RequestUtils.getValueOfJSON(obj, "car_hp");
                        cerere.car_km = RequestUtils.getValueOfJSON(obj, "car_km");

                        if (!obj.isNull("contact_phone"))
                            cerere.car_phone = obj.getString("contact_phone");
                        if (!obj.isNull("car_vin"))
                            cerere.car_vin = obj.getString("car_vin");
                        if (!obj.isNull("car_number"))
                            cerere.car_number = obj.getString("car_number");

                        if (!obj.isNull("photo"))
                        {
                            JSONArray photosArray = obj.getJSONArray("photo");
                            // An empty photo array leaves `cerere.photo` as it was rather than
                            // setting a zero-length array.
                            if(photosArray.length() > 0)
                            {
                                cerere.photo = new String[photosArray.length()];
                                for (int k = 0; k < photosArray.length(); k++)
                                {
                                    cerere.photo[k] = photosArray.getString(k);
                                }
                            }
                        }

                        if (!obj.isNull("itp_valid_for"))
                        {
                            // IF Valid for ITP
                            Date validDate;
                            // A value that does not match the server's "yyyy-MM-dd HH:mm:ss"
                            // pattern throws a `ParseException`, which ends parsing for this and
                            // all later requests.
                            validDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.getString("itp_valid_for"));
                            cerere.itpValidFor = validDate.getTime();
                        }

                        cerere.oferte = RequestUtils.getValueOfJSON(obj, "unread_offers");
                        cerere.mesaje = RequestUtils.getValueOfJSON(obj, "unread_mesages");

                        if (!obj.isNull("id_subcategory"))
                        {
                            JSONArray subcategoryArray = obj.getJSONArray("id_subcategory");
                            // Java zero-fills the new array, so a null entry leaves 0 at its
                            // index, while an entry that is not an integer is stored as -1.
                            cerere.subcategoryID = new int[subcategoryArray.length()];
                            for (int j = 0; j < subcategoryArray.length(); j++)
                            {
                                if (!subcategoryArray.isNull(j))
                                {
                                    try
                                    {
                                        cerere.subcategoryID[j] = subcategoryArray.getInt(j);
                                    }
                                    catch (JSONException e)
                                    {
                                        Logger.e(e);
                                        cerere.subcategoryID[j] = -1;
                                    }
                                }
                            }

                        }

                        // Setarea numarului de oferte
                        // >0 inseamna ca sunt oferte necitite
                        if(cerere.oferte > 0)
                        {
                            cerere.oferteNoi = true;
                        }
                        else
                        {
                            cerere.oferteNoi = false;
                            cerere.oferte = RequestUtils.getValueOfJSON(obj, "readed_offers");
                        }

                        // Setarea numarului de mesaje
                        if(cerere.mesaje > 0)
                        {
                            cerere.mesajeNoi = true;
                        }
                        else
                        {
                            cerere.mesajeNoi = false;
                            cerere.mesaje = RequestUtils.getValueOfJSON(obj, "readed_mesages");
                        }

                        Date postedAt;
                        // "created" has no null check, so a request without it throws here and
                        // stops parsing of the remaining items.
                        postedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.getString("created"));
                        cerere.publishedAt = postedAt.getTime();

                        Date until;
                        until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.getString("valid_for"));
                        // A request still valid by date goes to history anyway when its history
                        // flag is 1. The day count is truncated toward zero and then incremented.
                        // For example, 36 hours left gives 1 + 1 = 2, and 5 hours left gives 0 + 1
                        // = 1.
                        if ((until.getTime() > Calendar.getInstance().getTime().getTime()) && (cerere.history != 1))
                        {
                            // Save
                            cerere.availableDays = (int) ((until.getTime() - Calendar.getInstance().getTime().getTime()) / 1000 / 60 / 60 / 24);
                            cerere.availableDays++;
                            listaCereriActive.add(cerere);
                        }
                        else
                        {
                            // Save
                            cerere.availableDays = (int) ((until.getTime() - Calendar.getInstance().getTime().getTime()) / 1000 / 60 / 60 / 24);
                            cerere.availableDays++;
                            listaCereriInactive.add(cerere);
                        }

                    }
                }
                catch (Exception e)
                {
                    Logger.e(e);
                    // Only the dialog is shown here; execution continues below, so labels and
                    // bindings reflect whatever was parsed before the failure.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Eroare")
                            .setMessage("A aparut o eroare la preluarea datelor de pe server")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

                // Each "nothing here" label is shown when its list is empty and hidden otherwise.
                if (listaCereriActive.isEmpty())
                {
                    findViewById(R.id.csm_cerere_noua_text).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.csm_cerere_noua_text).setVisibility(View.GONE);
                }

                if (listaCereriInactive.isEmpty())
                {
                    findViewById(R.id.csm_cerere_istoric_text).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.csm_cerere_istoric_text).setVisibility(View.GONE);
                }

                // `setListenersOverride` must come after `attachData` on every fetch, so the
                // request lists get the swipe listener again and a new tab-change listener is
                // registered.
                hideProgress();
                attachData();
                setListenersOverride();

            }

            // On error the lists are not replaced, so the data from the previous successful fetch
            // stays bound.
            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress();
                new AlertDialog.Builder(getContext()).setTitle("Eroare").setMessage("A aparut o eroare la preluarea datelor de pe server").setNeutralButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();

                // Unlike the success path, labels are only made visible here and never hidden.
                if (listaCereriActive.isEmpty())
                {
                    findViewById(R.id.csm_cerere_noua_text).setVisibility(View.VISIBLE);
                }

                if (listaCereriInactive.isEmpty())
                {
                    findViewById(R.id.csm_cerere_istoric_text).setVisibility(View.VISIBLE);
                }

                attachData();
                setListenersOverride();
            }
        });
    }

    @Override
    protected void onResume()
    {
        // The labels are set from the lists still in memory before the reload starts, so they
        // match the data shown while the progress indicator is up.
        super.onResume();

        Logger.e("onResume()");

        if (listaCereriActive.isEmpty())
        {
            findViewById(R.id.csm_cerere_noua_text).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.csm_cerere_noua_text).setVisibility(View.GONE);
        }

        if (listaCereriInactive.isEmpty())
        {
            findViewById(R.id.csm_cerere_istoric_text).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.csm_cerere_istoric_text).setVisibility(View.GONE);
        }

        // Every return to the foreground triggers a full reload.
        showProgress("Reincarcare date");
        asyncGetData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("onPause()");
        paused = true;
    }

    /**
     * The tag "ACTIVE" matches the tag `onTabChanged` passes to `bindingHelper.bind` for the first
     * tab.
     */
    @AttachListClone(tag = "ACTIVE", value = R.id.listaCereriActive)
    public List<Cerere> setListaActive()
    {
        return listaCereriActive;
    }

    @AttachListClone(tag = "ISTORIC", value = R.id.listaCereriIstoric)
    public List<Cerere> setListaIstoric()
    {
        if(this.listaCereriInactive.isEmpty())
        {
            return new ArrayList<Cerere>();
        }
        return this.listaCereriInactive;
    }

    @Override
    public int getActinobarRightLayoutID()
    {
        return R.layout._actionbar_add_button;
    }

    @Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            analyticsUtils.trackUiAction("csm_continue");
            SelectCategoryActivity_.intent(this).start();
        }
        else
        {
            if (command.checkName("EDIT_OFFER"))
            {
                analyticsUtils.trackUiAction("csm_continue");
                Cerere cerere = command.extractPayload(Cerere.class);
                int categoryID = cerere.categoryID;
                // The chosen category is stored in the shared `CSMDataStore` before the edit
                // screen opens.
                CSMDataStore.getInstance().categoryID = categoryID;
                Log.e("VIEW OFFERS", "EDIT REQUEST IS NULL " + (cerere == null));
                // `nextActivity` stays null for any category id not in the switch, so nothing is
                // started.
                Intent nextActivity = null;
                // category ids: 20 vulcanizare, 60 reparatii, 61 revizie, 70 ITP, 80 piese, 99 altele
                switch (categoryID)
                {
                    case 20:
                        nextActivity = RequestVulcanizare_.intent(this).editedCerere(cerere).get();
                        break;
                    case 60:
                        nextActivity = RequestReparatii_.intent(this).editedCerere(cerere).get();
                        break;
                    case 61:
                        nextActivity = RequestRevizie_.intent(this).editedCerere(cerere).get();
                        break;
                    case 70:
                        nextActivity = RequestITP_.intent(this).editedCerere(cerere).get();
                        break;
                    case 80:
                        nextActivity = RequestPiese_.intent(this).editedCerere(cerere).get();
                        break;
                    case 99:
                        nextActivity = RequestOther_.intent(this).editedCerere(cerere).get();
                        break;
                }
                if (nextActivity != null)
                {
                    startActivity(nextActivity);
                }
            }
            else
            {
                if (command.checkName("VIEW_MESSAGES"))
                {
                    analyticsUtils.trackUiAction("csm_continue");
                    showProgress();
                    Cerere cerere = (Cerere)command.getPayload();
                    // The selected request is stored in the shared store, and its id is passed as
                    // `offerID`.
                    CSMDataStore.getInstance().currentCerere = cerere;
                    MessageActivity_.intent(this).offerID(cerere.ID).start();
                    hideProgress();

                }
                else
                {
                    if (command.checkName("VIEW_OFFERS"))
                    {
                        analyticsUtils.trackUiAction("csm_continue");
                        Cerere cerere = (Cerere)command.getPayload();

                        // An accepted request does not open the offers list. Instead its offers
                        // are fetched, and the accepted one opens in the detail screen, with
                        // `showRoute` set to true.
                        if(cerere.accepted)
                        {
                            CSMDataStore.getInstance().currentCerere = cerere;
                            CSMDataStore.getInstance().showRoute = true;
                            Logger.e("COmmand dispatched oferta acceptata" + cerere.ID);
                            asyncGetAcceptedOffer(cerere.ID);
                        }
                        else
                        {
                            CSMDataStore.getInstance().currentCerere = cerere;
                            CSMDataStore.getInstance().showRoute = false;
                            // A request that is not accepted opens the offers list, passing the
                            // request id and its notification flag.
                            OferteActivity_.intent(this).offerID(cerere.ID).notification(cerere.notification).start();
                        }

                    }
                    else
                    {
                        if (command.checkName("REFRESH_OFFER"))
                        {
                            analyticsUtils.trackUiAction("csm_continue");
                            Cerere cerere = (Cerere)command.getPayload();
                            int categoryID = cerere.categoryID;
                            CSMDataStore.getInstance().categoryID = categoryID;
                            switch (categoryID)
                            {
                                case 20:
                                    RequestVulcanizare_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                                case 60:
                                    RequestReparatii_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                                case 61:
                                    RequestRevizie_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                                case 70:
                                    RequestITP_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                                case 80:
                                    RequestPiese_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                                case 99:
                                    RequestOther_.intent(this).editedCerere(cerere).needsRenewing(true).start();
                                    break;
                            }
                        }
                        else
                        {
                            super.commandDispatched(command);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the offers for a request and opens the first one whose status is "1", "5" or "6".
     * Touches stay blocked and the progress indicator stays up until a callback ends. Every path
     * (offers found, empty list, exception, server error) hides progress and clears
     * `blockTouchEvents`.
     */
    public void asyncGetAcceptedOffer(int offerID)
    {
        blockTouchEvents = true;
        analyticsUtils.trackUiAction("csm_continue");
        showProgress();
        API.getOffers(getContext(), offerID, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                List<Oferta> ofertaList = new ArrayList<Oferta>();
                try
                {
                    JSONArray arr;
                    JSONObject obj = new JSONObject(response.getContent());
                    obj = obj.getJSONObject("response");
                    arr = obj.getJSONArray("data");
                    if(arr.length() > 0)
                    {
                        for(int i = 0; i < arr.length(); i++)
                        {
                            obj = arr.getJSONObject(i);

                            Oferta oferta = new Oferta();

                            // The id, user, request, price and execution-number fields go through
                            // `RequestUtils.getValueOfJSON`, while the string fields are read
                            // directly after a null check.
                            oferta.ID = RequestUtils.getValueOfJSON(obj, "id");
                            oferta.userID = RequestUtils.getValueOfJSON(obj, "id_user");
                            oferta.requestID = RequestUtils.getValueOfJSON(obj, "id_request");
                            oferta.price = RequestUtils.getValueOfJSON(obj ,"price");
                            oferta.executionNr = RequestUtils.getValueOfJSON(obj, "execution_nr");

                            if (!obj.isNull("status"))
                                oferta.status = obj.getString("status");

                            if (!obj.isNull("execution_type"))
                                oferta.executionType = obj.getString("execution_type");

                            // Daca oferta nu este citita
                            oferta.newOffer = RequestUtils.getValueOfJSON(obj, "new");

                            // Daca clientul a citit oferta
                            oferta.clientRead = RequestUtils.getValueOfJSON(obj, "client_read_it");

                            // "description" has no null check; a missing value throws into the
                            // outer catch, so no offer opens.
                            oferta.description = obj.getString("description");

                            LocatieDetalii location = new LocatieDetalii();
                            // All location fields are optional. `oferta.location` is assigned only
                            // when every setter ran without a `JSONException`.
                            try
                            {
                                if (!obj.isNull("service_locality"))
                                    location.setCity(obj.getString("service_locality"));

                                if (!obj.isNull("service_district"))
                                    location.setCounty(obj.getString("service_district"));

                                if (!obj.isNull("nume_service"))
                                    location.setTitle(obj.getString("nume_service"));

                                if (!obj.isNull("service_address"))
                                    location.setAddress(obj.getString("service_address"));

                                if (!obj.isNull("service_latitude"))
                                    location.setLatitude(obj.getString("service_latitude"));

                                if (!obj.isNull("service_longitude"))
                                    location.setLongitude(obj.getString("service_longitude"));

                                oferta.location = location;
                            }
                            catch (JSONException e)
                            {
                                Logger.e(e);
                            }

                            Date date;
                            // "date" and "valid_for" are required, like "created" in
                            // `asyncGetData`; a missing or malformed value ends parsing of all
                            // offers.
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.getString("date"));
                            oferta.publishedAt = date.getTime();

                            Date until;
                            until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.getString("valid_for"));
                            // Both branches add the offer, so expired offers stay in the list too;
                            // only the sign of `availableDays` differs. For example, 2.5 days left
                            // gives 3, and 2.5 days past gives -1.
                            if (until.getTime() > Calendar.getInstance().getTime().getTime())
                            {
                                // Save
                                oferta.availableDays = (int) ((until.getTime() - Calendar.getInstance().getTime().getTime()) / 1000 / 60 / 60 / 24);
                                oferta.availableDays++;
                                ofertaList.add(oferta);
                            }
                            else
                            {
                                // Save
                                oferta.availableDays = (int) ((until.getTime() - Calendar.getInstance().getTime().getTime()) / 1000 / 60 / 60 / 24);
                                oferta.availableDays++;
                                ofertaList.add(oferta);
                            }
                        }

                            // This scan runs once all offers are parsed. The first one with status
                            // "1", "5" or "6" is stored as detailedOffer and opened.
                            for (Oferta i_oferta : ofertaList)
                            {
                                // Only the first match is opened, because of the break. If nothing
                                // matches, progress is hidden and the user stays on this screen.
                                if(i_oferta.status.equals("1") || i_oferta.status.equals("5") || i_oferta.status.equals("6"))
                                {
                                    CSMDataStore.getInstance().detailedOffer = i_oferta;

                                    Intent intent = new Intent(ViewOffersActivity.this, OfertaDetailActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                            }
                            // The progress indicator is hidden right after `startActivity`
                            // returns, and touches are unblocked for when the user comes back.
                            hideProgress();
                            blockTouchEvents = false;
                    }
                    else
                    {
                        hideProgress();
                        blockTouchEvents = false;
                    }
                }
                catch(Exception e)
                {
                    Logger.e(e);
                    hideProgress();
                    blockTouchEvents = false;
                }

            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                analyticsUtils.trackUiAction("csm_failed");
                Logger.e(response);
                Toast.makeText(getContext(), "A aparut o eroare", Toast.LENGTH_SHORT).show();
                hideProgress();
                blockTouchEvents = false;
            }
        });
    }

    /**
     * Looks up both list views as `ListaCereri` and gives each the shared touch listener. It also
     * registers a new `AnimatedTabHostListener`, whose constructor replaces the TabHost's touch
     * listener, while the activity's `gestureDetector` field keeps the detector made in `doStuff`.
     */
    public void setListenersOverride()
    {
        ListaCereri lc = (ListaCereri) findViewById(R.id.listaCereriActive);

        lc.setOnTouchListener(gestureListener);

        ListaCereri lci = (ListaCereri) findViewById(R.id.listaCereriIstoric);
        lci.setOnTouchListener(gestureListener);

        this.tabs.setOnTabChangedListener(new AnimatedTabHostListener(getContext(), tabs, bindingHelper));

    }

    /**
     * Animates each tab switch with a horizontal slide and rebinds the list that belongs to the
     * new tab. Direction comes from comparing the new tab index with the last one it remembered.
     */
    public class AnimatedTabHostListener implements TabHost.OnTabChangeListener
    {

        /**
         * Each slide lasts 240 ms.
         */
        private static final int ANIMATION_TIME = 240;   // duration in ms
        private TabHost tabHost;
        private View previousView;
        private View currentView;
        private int currentTab;
        private BindingHelper bindingHelper;
        public GestureDetector gestureDetector;

        public AnimatedTabHostListener(Context context, TabHost tabHost, BindingHelper bh) {
            this.tabHost = tabHost;
            // The view shown at construction becomes the first outgoing view for animation, and
            // `currentTab` starts at 0.
            this.previousView = tabHost.getCurrentView();
            this.bindingHelper = bh;

            gestureDetector = new GestureDetector(context, new MyGestureDetector());

            tabHost.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The detector's result is inverted: this listener consumes the event only
                    // when the detector reports it unhandled. Since `onDown` always returns true,
                    // a down event is never consumed here.
                    return !gestureDetector.onTouchEvent(event);
                }
            });
        }

        public void onTabChanged(String tabId)
        {
            currentView = tabHost.getCurrentView();
            // For example, moving from tab 0 to tab 1 gives 1 > 0, so the old content slides out
            // to the left and the new content comes in from the right. Moving back uses the
            // mirrored pair.
            if (tabHost.getCurrentTab() > currentTab)
            {
                previousView.setAnimation(outToLeftAnimation());
                currentView.setAnimation(inFromRightAnimation());
            }
            else
            {
                previousView.setAnimation(outToRightAnimation());
                currentView.setAnimation(inFromLeftAnimation());
            }
            // The current view and index are stored so the next change can compare against them.
            previousView = currentView;
            currentTab = tabHost.getCurrentTab();

            if(tabId.equals("tag1"))
            {
                // Binding again after each switch refreshes the list for the tab now shown, using
                // the tags declared on `setListaActive` and `setListaIstoric`.
                bindingHelper.bind("ACTIVE");
            }
            else
            {
                bindingHelper.bind("ISTORIC");
            }
        }

        private Animation inFromRightAnimation() {

            // `TranslateAnimation` takes fromX, toX, fromY and toY. Here X runs from +1.0 parent
            // widths to 0, so the view enters from the right edge, and Y does not move.
            Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            return setProperties(inFromRight);
        }

        private Animation outToRightAnimation() {
            // X runs from 0 to +1.0 parent widths, so the view leaves toward the right edge.
            Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            return setProperties(outtoRight);
        }

        private Animation inFromLeftAnimation() {
            // X runs from -1.0 parent widths to 0, so the view enters from the left edge.
            Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            return setProperties(inFromLeft);
        }

        private Animation outToLeftAnimation() {
            // X runs from 0 to -1.0 parent widths, so the view leaves toward the left edge.
            Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            return setProperties(outtoLeft);
        }

        /**
         * Gives every slide the same duration and an accelerating curve, so motion starts slowly
         * and speeds up.
         */
        private Animation setProperties(Animation animation) {
            animation.setDuration(ANIMATION_TIME);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        // Gestionare swipe pe TabHost

        public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
        {
            /**
             * These starting thresholds are overwritten on every fling with values from
             * `ViewConfiguration`, so they only hold until the first fling.
             */
            private float SWIPE_MIN_DISTANCE = 100;
            private float SWIPE_MAX_OFF_PATH = 250;
            private int SWIPE_THRESHOLD_VELOCITY = 180;
            /**
             * Read once, when the detector is built, from the number of children in the tab
             * content view; later changes to the tabs are not seen.
             */
            private int maxTabs = tabHost.getTabContentView().getChildCount();

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                boolean result = false;
                getContext().getResources().getDisplayMetrics();
                int newTab = -1;

                ViewConfiguration vc = ViewConfiguration.get(getContext());
                // Thresholds come from the device's scaled system values, with the allowed
                // vertical drift twice the minimum distance. For example, a paging slop of 32 px
                // allows up to 64 px of vertical movement.
                SWIPE_MIN_DISTANCE = vc.getScaledPagingTouchSlop();
                SWIPE_MAX_OFF_PATH = SWIPE_MIN_DISTANCE * 2;
                SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity();

                try
                {
                    // A fling that drifts too far vertically returns false before any tab change
                    // and without calling super.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return result;
                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    {
                        // A finger moving left selects tab 1 (history) and moving right selects
                        // tab 0. newTab starts at -1, so a fling that meets neither test is
                        // rejected by the range check below and changes no tab.
                        newTab = 1;
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    {
                        newTab = 0;
                    }

                    // If fewer than two tab contents were counted, newTab 1 fails this check and
                    // nothing changes.
                    if (newTab < 0 || newTab > maxTabs - 1)
                        return result;

                    tabHost.setCurrentTab(newTab);
                }
                catch (NullPointerException e)
                {
                    // A `NullPointerException` inside the block is only logged, and execution
                    // continues to the call below.
                    Logger.e(e);
                }
                // The returned value is whatever the base listener reports for a fling, including
                // after a successful tab change.
                result = super.onFling(e1, e2, velocityX, velocityY);
                return result;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Reporting every down event as handled makes `gestureDetector.onTouchEvent`
                // return true for it, which the TabHost touch listener above inverts.
                return true;
            }
        }
    }


}
