/*
 * Shows the offers received for one request, lets the user toggle notifications for it, sort the
 * offers and open one in detail. doAfter starts asyncGetOffers, which parses the server's JSON
 * into Oferta objects in ofertaList, skips those with status "3", and fills the list and
 * sort-dropdown widgets only after the last element is parsed. Widget taps come back through
 * commandDispatched: VIEW_OFFER_DETAILS hands the chosen offer to OfertaDetailActivity through
 * CSMDataStore, and ORDER_OFFERS sorts ofertaList in place and rebinds it. When the screen stops
 * after a full load, offersViewed reports the offers as read, and pausing or stopping sets
 * ViewOffersActivity.needsRefresh.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.solleno.serviceObjects.LocatieDetalii;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CompareUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.ListaOferte;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.OrderOferteDropdown;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.services.LocationDetector;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View used to show a list of service offers
 */
@EActivity(R.layout.mr_car_service__oferta_activity)
public class OferteActivity extends ActivityBaseWhite {

    /**
     * Initial state of the notification checkbox, applied in doAfter.
     */
    @Extra
    boolean notification;

    @ViewById(R.id.csm_oferte_notificare)
    CheckBox notifyCheck;

    /**
     * Id sent unchanged to getOffers, setNotification and readOffers.
     */
    @Extra
    int offerID;

    /**
     * Single list shared by the binding, the ListaOferte widget and the sort commands, so sorting
     * it reorders what the binding sees on the next bind.
     */
    private List<Oferta> ofertaList = new ArrayList<>();

    /**
     * Counts every array element processed, including those dropped for status "3", so it equals
     * the array length exactly after the last element of a load.
     */
    private AtomicInteger doneRequests = new AtomicInteger(0);

    /**
     * Becomes true when a load completes and false once readOffers succeeds; offersViewed sends
     * nothing while it is false.
     */
    private boolean viewedOffers = false;

    /**
     * Returns the live ofertaList, so the binding sees any later sorting.
     */
    @AttachListClone(R.id.csm_lista_oferte)
    public List<Oferta> atttachOferte() {
        return ofertaList;
    }

    @AfterViews
    public void doAfter() {
        LocationDetector.init(getContext());
        // Starts unchecked and is checked only when the notification extra is true.
        notifyCheck.setChecked(false);

        if (notification) {
            notifyCheck.setChecked(true);
        }
        setTitle("Lista oferte");

        // Returns before the offers arrive; the widgets are filled later from the response
        // callback.
        asyncGetOffers();

        // Binds with ofertaList still empty at this point.
        attachData();
    }

    /**
     * The sort button, the notification checkbox and the title image are hidden only when a
     * current request exists and its history is 1; with no current request they stay visible.
     */
    @AttachVisibilities({
            R.id.csm_oferte_sort_button,
            R.id.csm_oferte_notificare,
            R.id.csm_oferte_title_bar_image})
    public int attachButtonsVisibility() {
        Cerere cerere = CSMDataStore.getInstance().currentCerere;

        if (cerere != null && cerere.history == 1)
            return View.GONE;
        else
            return View.VISIBLE;
    }

    @Click(R.id.csm_oferte_sort_button)
    public void orderClicked() {
        // Toggles between VISIBLE and INVISIBLE, so the dropdown keeps its layout space while
        // hidden.
        View dropdown = findViewById(R.id.csm_oferte_dropdown);
        if (dropdown != null) {
            if (dropdown.getVisibility() == View.VISIBLE) {
                dropdown.setVisibility(View.INVISIBLE);
            } else {
                dropdown.setVisibility(View.VISIBLE);
            }
        }
    }

    @Click(R.id.csm_oferte_notificare_label)
    public void notifyClicked() {
        showProgress();

        analyticsUtils.trackUiAction("csm_sent_request");
        // Sends the state the tap switches to, 1 (on) or 0 (off); the checkbox follows on success
        // and keeps its state on error.
        API.setNotification(getContext(), offerID, (notifyCheck.isChecked() ? 0 : 1),
                new WebRequest.WebRequestListener() {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {
                        hideProgress();
                        // Flips the checkbox instead of setting it from the sent value; this
                        // matches the sent state because the value was computed from the same
                        // unchanged checkbox.
                        notifyCheck.setChecked(!notifyCheck.isChecked());
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        hideProgress();
                        Logger.e(response);
                    }
                });
    }

    /**
     * In this async we get the offers from the site
     */
    public void asyncGetOffers() {
        showProgress();
        API.getOffers(getContext(), offerID, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    analyticsUtils.trackUiAction("csm_sent_request");
                    // Expected shape is {"response": {"data": [ ... ]}}; a missing key throws into
                    // the outer catch, which logs and hides progress.
                    JSONObject jsonObject = new JSONObject(response.getContent())
                            .getJSONObject("response");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Oferta oferta = new Oferta();
                            oferta.ID = RequestUtils.getValueOfJSON(json, "id");
                            oferta.userID = RequestUtils.getValueOfJSON(json, "id_user");
                            oferta.requestID = RequestUtils.getValueOfJSON(json, "id_request");
                            oferta.price = RequestUtils.getValueOfJSON(json, "price");
                            oferta.executionNr = RequestUtils.getValueOfJSON(json, "execution_nr");
                            if (!json.isNull("execution_type"))
                                oferta.executionType = json.getString("execution_type");
                            if (!json.isNull("status"))
                                oferta.status = json.getString("status");
                            oferta.newOffer = RequestUtils.getValueOfJSON(json, "new");
                            oferta.clientRead = RequestUtils.getValueOfJSON(json, "client_read_it");
                            // Unlike the fields above, description is read without an isNull
                            // check, so a missing value throws, ends the whole loop in the outer
                            // catch, and leaves the widgets unloaded.
                            oferta.description = json.getString("description");

                            // Every location field is optional and is set only when present and
                            // non-null.
                            LocatieDetalii location = new LocatieDetalii();

                            try {
                                if (!json.isNull("service_locality"))
                                    location.setCity(json.getString("service_locality"));

                                if (!json.isNull("service_district"))
                                    location.setCounty(json.getString("service_district"));

                                if (!json.isNull("nume_service"))
                                    location.setTitle(json.getString("nume_service"));

                                if (!json.isNull("service_address"))
                                    location.setAddress(json.getString("service_address"));

                                if (!json.isNull("service_latitude"))
                                    location.setLatitude(json.getString("service_latitude"));

                                if (!json.isNull("service_longitude"))
                                    location.setLongitude(json.getString("service_longitude"));

                                // Assigned only if every location setter ran without a
                                // JSONException; otherwise the offer keeps no location and the
                                // loop continues.
                                oferta.location = location;

                            } catch (JSONException jex) {
                                // Hides progress but does not stop the loop, so the rest of this
                                // offer and the following offers are still parsed.
                                hideProgress();
                                Logger.e(jex);
                            }

                            //publish date
                            SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            // Parsed in the device's default time zone; a malformed date throws
                            // ParseException into the outer catch, which ends the loop.
                            Date publishDate = myDateFormat.parse(json.getString("date"));

                            oferta.publishedAt = publishDate.getTime();

                            myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            Date validDate = myDateFormat.parse(json.getString("valid_for"));

                            if (validDate.getTime() > Calendar.getInstance().getTime().getTime()) {
                                // Whole days left, truncated by integer division; for example
                                // valid_for 2.5 days ahead gives 2, and the increment on the next
                                // line makes it 3, while 3 hours ahead gives 0 and then 1.
                                oferta.availableDays = (int) ((validDate.getTime() - Calendar.getInstance().getTime().getTime()) / 1000 / 60 / 60 / 24);
                                oferta.availableDays++; //let the later date round to 1 day
                                // Offers with status "3" are left out whether they are still valid
                                // or already expired.
                                if (!"3".equals(oferta.status))
                                    ofertaList.add(oferta);
                            } else {
                                // expired offer
                                oferta.availableDays = -1;
                                // Expired offers stay in the list with availableDays of -1.
                                if (!"3".equals(oferta.status))
                                    ofertaList.add(oferta);
                            }

                            // Runs once, after the last element, so the dropdown and list widgets
                            // are loaded a single time with the full list.
                            if (doneRequests.incrementAndGet() == jsonArray.length()) {
                                viewedOffers = true;

                                ((OrderOferteDropdown) OferteActivity.this.findViewById(R.id.csm_oferte_dropdown))
                                        .loadAndAttachData();

                                ((ListaOferte) OferteActivity.this.findViewById(R.id.csm_lista_oferte))
                                        .addList(ofertaList);
                                ((ListaOferte) OferteActivity.this.findViewById(R.id.csm_lista_oferte))
                                        .loadAndAttachData();
                                hideProgress();
                            }
                        }
                    } else
                        hideProgress();
                } catch (Exception e) {
                    Logger.e(e);
                    hideProgress();
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(response);
                // Shows a generic error toast; ofertaList stays as it was.
                Toast.makeText(getContext(), "A aparut o eroare", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    /**
     * Handles the two offer commands, then always passes the command on to the superclass, handled
     * or not.
     */
    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("VIEW_OFFER_DETAILS")) {
            analyticsUtils.trackUiAction("csm_continue");
            showProgress();
            // The payload must be an Oferta; it is handed over through CSMDataStore.detailedOffer,
            // not through the intent.
            Oferta oferta = (Oferta) command.getPayload();
            CSMDataStore.getInstance().detailedOffer = oferta;
            Intent intent = new Intent(this, OfertaDetailActivity.class);
            startActivity(intent);
            // startActivity returns at once, so the progress indicator is shown only briefly.
            hideProgress();
        } else if (command.checkName("ORDER_OFFERS")) {
            // Payload is one of the labels "Data", "Pret", "Valabilitate" or "Apropiere"; any
            // other value leaves the order unchanged but still rebinds and hides the dropdown.
            String order = (String) command.getPayload();
            if (order.equals("Data")) {
                Collections.sort(ofertaList, new CompareUtils.OfertaPublishedComparator());
            } else if (order.equals("Pret")) {
                Collections.sort(ofertaList, new CompareUtils.OfertaPriceComparator());
            } else if (order.equals("Valabilitate")) {
                Collections.sort(ofertaList, new CompareUtils.OfertaValabilityComparator());
            } else if (order.equals("Apropiere")) {
                Collections.sort(ofertaList, new CompareUtils.OfertaLocationComparator());
            }
            // rebind the list for sort
            bindingHelper.bind();
            // also this is for the drop down menu
            View dropdown = findViewById(R.id.csm_oferte_dropdown);
            // Hides the dropdown after a choice, the reverse of what orderClicked shows.
            dropdown.setVisibility(View.INVISIBLE);
        }
        super.commandDispatched(command);
    }


    /**
     * Reports the offers as read only after a full load; on success it clears viewedOffers, so a
     * later stop sends nothing until another load completes.
     */
    public void offersViewed() {
        if (viewedOffers) {
            API.readOffers(getContext(), offerID, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    viewedOffers = false;
                    ViewOffersActivity.needsRefresh = true;
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    Logger.e(response);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // offersViewed only starts an asynchronous request, and its callback may run after this
        // screen has stopped.
        offersViewed();
        // Set on every stop and pause, whether or not the read report was sent or succeeded.
        ViewOffersActivity.needsRefresh = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        ViewOffersActivity.needsRefresh = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
