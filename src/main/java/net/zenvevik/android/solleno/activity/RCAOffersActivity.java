/*
 * Loads the list of insurers, then asks each one for a 6-month and a 12-month RCA offer, using the
 * order parameters saved in DataStore by earlier screens. getOfferList runs after the views are
 * bound. It shows a loader that cannot be cancelled, fills searchOfferList from the insurer
 * response, sets requestsInProgress to twice the insurer count and sends all the offer requests.
 * Each offer reply finds its insurer's model and records the offer id and prices; the model is
 * added to offersList the first time a usable price arrives. Every finished request calls
 * checkIfNoOffersAvailable, which counts down and, at zero with no offers, shows a dialog that
 * leaves the screen. Choosing a 6- or 12-month item stores an RCAOfferModel in DataStore and opens
 * the billing screen.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.RCAMultipleOfferModel;
import net.zenvevik.android.solleno.model.RCAOfferModel;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.widget.SelfClosingProgressDialog;
import net.zenvevik.android.bindings.annotations.attach.AttachList;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.lists.ObservableList;

import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout._rca_offers)
public class RCAOffersActivity extends ActivityBaseWhite {
    /**
     * Car id passed on unchanged to the billing screen.
     */
    @Extra
    protected long masinaID = 0;
    /**
     * Bound list of the offers shown. It holds only insurers with at least one usable price, and
     * each appears at most once because of the alreadyAdded flag.
     */
    private ObservableList<RCAMultipleOfferModel> offersList;
    /**
     * Every insurer from the insurer response, in order. getRcaOfferModel searches it, so both
     * period replies update the same model instance that offersList displays.
     */
    private List<RCAMultipleOfferModel> searchOfferList;
    private SelfClosingProgressDialog loader;
    /**
     * Duration values sent as text in the period argument of getOfferSingle; the chosen duration
     * is written again as "6" or "12" in commandDispatched.
     */
    private String sixPeriodInMonths = "6";
    private String twelvePeriodInMonths = "12";
    /**
     * Number of offer requests still outstanding; decrementAndGet lowers it and reads the result
     * in one atomic step.
     */
    private AtomicInteger requestsInProgress = new AtomicInteger(0);
    /**
     * Makes sure the no-offers dialog is shown at most once, even though the counter can be
     * checked again after reaching zero.
     */
    private boolean alreadyShownNaPopup = false;

    @AfterViews
    protected void getOfferList(){

        setTitle("RCA: Lista ofertelor");
        offersList = new ObservableList<RCAMultipleOfferModel>(new RCAMultipleOfferModel[]{});
        searchOfferList = new ArrayList<RCAMultipleOfferModel>();
        final DataStore dataStore = DataStore.getInstance();
        // Read once here; this same instance supplies the fields of every offer request made
        // below.
        final RCAOrderParams rcaOrderParams = dataStore.rcaOrderParams;
        loader =new SelfClosingProgressDialog(this);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
        loader.setMessage("Incarcam ofertele. Va rugam asteptati.");
        // Back pressed while loading leaves the screen through this activity's onBackPressed,
        // which also dismisses the loader.
        loader.setOnBackPressed(new Delegates.Action0() {
            @Override
            public void run () { RCAOffersActivity.this.onBackPressed(); }
        });
        loader.show();

        final SollenoApi sollenoApi = new SollenoApi(this);

        sollenoApi.getInsurers(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    // Expects {"response":{"data":[...]}} with InsurerName, InsurerCode and Logo
                    // on each item. A parse error stops the loop, keeps the insurers read so far
                    // and is only logged.
                    JSONObject response1 = new JSONObject(response.getContent());
                    JSONObject firstContent = response1.getJSONObject("response");
                    JSONArray firstList = firstContent.getJSONArray("data");

                    for (int j=0; j<firstList.length(); j++) {

                        JSONObject jsonItem = firstList.getJSONObject(j);
                        final RCAMultipleOfferModel newItem = new RCAMultipleOfferModel();
                        newItem.setInsurerName(jsonItem.getString("InsurerName"));
                        newItem.setIsurer_id(jsonItem.getString("InsurerCode"));
                        newItem.setLogo(jsonItem.getString("Logo"));

                        searchOfferList.add(newItem);
                    }
                } catch (Exception e) {
                    Logger.e("Crashed... here");
                    Logger.e(e);
                }

                attachData();

                // one 6-month and one 12-month request per insurer
                requestsInProgress.set(searchOfferList.size() * 2);
                // With no insurers the counter is set to 0 and no request will ever count down.
                // This call takes it to -1, dismisses the loader and shows the no-offers dialog.
                if (searchOfferList.isEmpty()) {
                    checkIfNoOffersAvailable();
                }

                for (final RCAMultipleOfferModel topItem : searchOfferList) {

                    // The argument order must match getOfferSingle's parameters. The two loops
                    // differ only in the period value and in the listener, which fills the 6- or
                    // 12-month fields.
                    sollenoApi.getOfferSingle(rcaOrderParams.lastname,rcaOrderParams.firstname,rcaOrderParams.phone,rcaOrderParams.email,
                            rcaOrderParams.cnpOrCui,rcaOrderParams.personType,rcaOrderParams.licenceSince,rcaOrderParams.district_id,
                            rcaOrderParams.locality_id,rcaOrderParams.street,rcaOrderParams.streetNo,rcaOrderParams.building,rcaOrderParams.entry,
                            rcaOrderParams.floor, rcaOrderParams.apartment, rcaOrderParams.isLeasing,rcaOrderParams.leasingCompany_name,
                            rcaOrderParams.leasingCompany_cui,rcaOrderParams.leasingCompany_district_id,rcaOrderParams.leasingCompany_locality_id,
                            rcaOrderParams.leasingCompany_street,rcaOrderParams.leasingCompany_streetNo,rcaOrderParams.category_id,
                            rcaOrderParams.chassisNr,rcaOrderParams.brand,rcaOrderParams.model,rcaOrderParams.cylindricalCapacity,rcaOrderParams.powerKw,
                            rcaOrderParams.seatsNr,rcaOrderParams.maxWeight,rcaOrderParams.productionYear,rcaOrderParams.registered,rcaOrderParams.registrationNr,
                            rcaOrderParams.fuel_type,rcaOrderParams.activityDomain,rcaOrderParams.insuranceStartDate,
                            sixPeriodInMonths,rcaOrderParams.publicServant,rcaOrderParams.retired,rcaOrderParams.unemployed,rcaOrderParams.oneChild,
                            rcaOrderParams.moreChildren, rcaOrderParams.civ, topItem.getInsurerName(), topItem.getIsurer_id(), new WebRequest.WebRequestListener() {
                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            // The request is counted as finished in the finally block, so every
                            // path, including a parse failure, decrements exactly once.
                            try {
                                JSONObject response1 = new JSONObject(response.getContent());
                                JSONObject firstContent = response1.getJSONObject("response");
                                // Offers come from "data1", and only its first element is used. An
                                // empty array leaves the model unchanged, but the request is still
                                // counted as finished.
                                JSONArray firstList = firstContent.getJSONArray("data1");

                                if (firstList.length() > 0) {
                                    JSONObject jsonItem = firstList.getJSONObject(0);

                                    // Returns the first model with this insurer code, which is
                                    // topItem unless an earlier insurer in the list has the same
                                    // code.
                                    RCAMultipleOfferModel offerModel = getRcaOfferModel(topItem.getIsurer_id());

                                    offerModel.setOffer6_id(jsonItem.getString("Offert_id"));
                                    final String price = jsonItem.getString("Price");
                                    // A missing price marks the 6-month offer as failed and
                                    // returns early. The finally block still counts the request
                                    // down, but the loader dismissal after the try is skipped.
                                    if (isRcaPriceNull(price)){
                                        offerModel.price6RequestFailed();
                                        return;
                                    }
                                    // The 6- and 12-month replies for one insurer can arrive in
                                    // either order; whichever first has a usable price adds the
                                    // model, and the other only updates it.
                                    if (!offerModel.alreadyAdded) {
                                        offerModel.alreadyAdded = true;
                                        offersList.add(offerModel);
                                    }
                                    final String discountPrice = jsonItem.getString("DiscountedPrice");
                                    if (isRcaPriceNull(discountPrice)){
                                        offerModel.setPrice6MonthsDiscounted(discountPrice);
                                        offerModel.setPrice6Months(price);
                                    } else {
                                        offerModel.setPrice6MonthsDiscounted(price);
                                        offerModel.setPrice6Months(discountPrice);
                                    }
                                    offerModel.setLogo(jsonItem.getString("Logo"));
                                }
                                Logger.d("RCA single response (6 months): " + topItem.getInsurerName());
                                
                            } catch (Exception e) {
                                Logger.e(e);
                            } finally {
                                checkIfNoOffersAvailable();
                            }


                            // The first reply that gets this far closes the loader, so offers
                            // appear while other requests are still pending.
                            if (loader != null && loader.isShowing()) {
                                loader.dismiss();
                            }
                        }

                        @Override
                        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                            // A failed request counts down before its model is marked failed, so
                            // the no-offers check can fire from here too.
                            checkIfNoOffersAvailable();
                            RCAMultipleOfferModel offerModel = getRcaOfferModel(topItem.getIsurer_id());
                            offerModel.price6RequestFailed();
                            Logger.d("RCA single response (6 months): failed");
                        }
                    });
                }

                // Same flow as the loop above with twelvePeriodInMonths; the replies fill the
                // 12-month offer id and prices.
                for (final RCAMultipleOfferModel topItem : searchOfferList) {

                    sollenoApi.getOfferSingle(rcaOrderParams.lastname, rcaOrderParams.firstname, rcaOrderParams.phone, rcaOrderParams.email,
                            rcaOrderParams.cnpOrCui, rcaOrderParams.personType, rcaOrderParams.licenceSince, rcaOrderParams.district_id,
                            rcaOrderParams.locality_id, rcaOrderParams.street, rcaOrderParams.streetNo, rcaOrderParams.building, rcaOrderParams.entry,
                            rcaOrderParams.floor, rcaOrderParams.apartment, rcaOrderParams.isLeasing, rcaOrderParams.leasingCompany_name,
                            rcaOrderParams.leasingCompany_cui, rcaOrderParams.leasingCompany_district_id, rcaOrderParams.leasingCompany_locality_id,
                            rcaOrderParams.leasingCompany_street, rcaOrderParams.leasingCompany_streetNo, rcaOrderParams.category_id,
                            rcaOrderParams.chassisNr, rcaOrderParams.brand, rcaOrderParams.model, rcaOrderParams.cylindricalCapacity, rcaOrderParams.powerKw,
                            rcaOrderParams.seatsNr, rcaOrderParams.maxWeight, rcaOrderParams.productionYear, rcaOrderParams.registered, rcaOrderParams.registrationNr,
                            rcaOrderParams.fuel_type, rcaOrderParams.activityDomain, rcaOrderParams.insuranceStartDate, twelvePeriodInMonths,
                            rcaOrderParams.publicServant, rcaOrderParams.retired, rcaOrderParams.unemployed, rcaOrderParams.oneChild, rcaOrderParams.moreChildren,
                            rcaOrderParams.civ, topItem.getInsurerName(), topItem.getIsurer_id(), new WebRequest.WebRequestListener() {
                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            try {
                                JSONObject response1 = new JSONObject(response.getContent());
                                JSONObject firstContent = response1.getJSONObject("response");
                                JSONArray firstList = firstContent.getJSONArray("data1");

                                if (firstList.length() > 0) {
                                    JSONObject jsonItem = firstList.getJSONObject(0);

                                    RCAMultipleOfferModel offerModel = getRcaOfferModel(topItem.getIsurer_id());

                                    offerModel.setOffer12_id(jsonItem.getString("Offert_id"));
                                    final String price = jsonItem.getString("Price");
                                    // As in the 6-month reply, return skips the loader dismissal
                                    // below, while the finally block still counts this request as
                                    // done.
                                    if (isRcaPriceNull(price)){
                                        offerModel.price12RequestFailed();
                                        return;
                                    }
                                    if (!offerModel.alreadyAdded) {
                                        offerModel.alreadyAdded = true;
                                        offersList.add(offerModel);
                                    }
                                    final String discountPrice = jsonItem.getString("DiscountedPrice");
                                    if (isRcaPriceNull(discountPrice)){
                                        offerModel.setPrice12MonthsDiscounted(discountPrice);
                                        offerModel.setPrice12Months(price);
                                    } else {
                                        offerModel.setPrice12MonthsDiscounted(price);
                                        offerModel.setPrice12Months(discountPrice);
                                    }
                                    offerModel.setLogo(jsonItem.getString("Logo"));
                                }
                                Logger.d("RCA single response (12 months): " + topItem.getInsurerName());

                            } catch (Exception e) {
                                Logger.e(e);
                            } finally {
                                checkIfNoOffersAvailable();
                            }
                            // Any 12-month reply reaching this point can also close the loader
                            // first.
                            if (loader != null && loader.isShowing()) {
                                loader.dismiss();
                            }
                        }
                        @Override
                        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                            // Counts the failed 12-month request as finished, then marks that
                            // period unavailable on the insurer's model.
                            checkIfNoOffersAvailable();
                            RCAMultipleOfferModel offerModel = getRcaOfferModel(topItem.getIsurer_id());
                            offerModel.price12RequestFailed();
                            Logger.d("RCA single response (12 months): " + "failed");
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // The insurer list itself failed, so the counter is still 0. This single call
                // takes it to -1, closes the loader and shows the no-offers dialog.
                checkIfNoOffersAvailable();
            }
        });
    }

    // "0", empty, "null", unparsable or zero prices count as missing
    private Boolean isRcaPriceNull(String priceString){
        // Text checks come first, then a numeric parse. "0.00" passes the text checks but parses
        // to 0.0, so it counts as missing; "abc" throws NumberFormatException and also counts as
        // missing; "125.50" returns false.
        if (priceString.equals("0") || priceString.isEmpty() || priceString.equals("null")) {
            return true;
        }
        try {
            if (Double.parseDouble(priceString) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return true;
        }
    }

    private void checkIfNoOffersAvailable(){
        // Uses <= 0 so that every call after the last request still reaches this block. For
        // example, with 2 insurers the counter starts at 4, the fourth finished request brings it
        // to 0, and the loader closes.
        if (requestsInProgress.decrementAndGet() <= 0) {
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
            // The dialog appears only when no insurer produced a usable price; otherwise reaching
            // zero just closes the loader.
            if (offersList.size() == 0 && !alreadyShownNaPopup) {
                alreadyShownNaPopup = true;
                // The dialog cannot be cancelled, so OK is the only way out, and it leaves the
                // screen through onBackPressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getResources().getString(R.string.No_Offers_Available));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                RCAOffersActivity.this.onBackPressed();
                            }
                        });
                builder.show();
            }
        }
    }


    /**
     * Linear search by insurer code over all insurers. It returns null when the code is not found,
     * and the callbacks use the result without checking.
     */
    private RCAMultipleOfferModel getRcaOfferModel(String insuerer_id){
        for (RCAMultipleOfferModel offerModel : searchOfferList){
            if (offerModel.getIsurer_id().equals(insuerer_id)){
                return offerModel;
            }
        }
        return null;
    }

    @Override
    public void commandDispatched(Command command) {
        // The payload is the list item's model. The two branches differ only in which offer id,
        // duration and full price they copy.
        if (command.checkName("RCAOffers6MonthsItemSelected")){
            analyticsUtils.trackUiAction("rovinieta_continue_confirm");

            final RCAMultipleOfferModel rcaMultipleOfferModel = command.extractPayload(RCAMultipleOfferModel.class);
            RCAOfferModel tempOfferModel = new RCAOfferModel();
            tempOfferModel.setInsurerName(rcaMultipleOfferModel.getInsurerName());
            tempOfferModel.setIsurer_id(rcaMultipleOfferModel.getIsurer_id());
            tempOfferModel.setOffer_id(rcaMultipleOfferModel.getOffer6_id());
            tempOfferModel.setLasting("6");
            tempOfferModel.setLogo(rcaMultipleOfferModel.getLogo());
            tempOfferModel.setPrice(rcaMultipleOfferModel.getPrice6Months());

            DataStore.getInstance().rcaOfferModel = tempOfferModel;
            // Needs rcaOrderParams to exist, which holds here because the requests that filled
            // this list were built from it. The chosen duration is saved alongside the selected
            // offer.
            DataStore.getInstance().rcaOrderParams.periodInMonths = tempOfferModel.getLasting();

            RCABillingInfoActivity_
                    .intent(this)
                    .carID(masinaID)
                    .start();
        } else if (command.checkName("RCAOffers12MonthsItemSelected")){
            analyticsUtils.trackUiAction("rovinieta_continue_confirm");

            final RCAMultipleOfferModel rcaMultipleOfferModel = command.extractPayload(RCAMultipleOfferModel.class);
            RCAOfferModel tempOfferModel = new RCAOfferModel();
            tempOfferModel.setInsurerName(rcaMultipleOfferModel.getInsurerName());
            tempOfferModel.setIsurer_id(rcaMultipleOfferModel.getIsurer_id());
            tempOfferModel.setOffer_id(rcaMultipleOfferModel.getOffer12_id());
            tempOfferModel.setLasting("12");
            tempOfferModel.setLogo(rcaMultipleOfferModel.getLogo());
            tempOfferModel.setPrice(rcaMultipleOfferModel.getPrice12Months());

            DataStore.getInstance().rcaOfferModel = tempOfferModel;
            DataStore.getInstance().rcaOrderParams.periodInMonths = tempOfferModel.getLasting();

            RCABillingInfoActivity_
                    .intent(this)
                    .carID(masinaID)
                    .start();

        } else {
            // Commands other than the two item selections go to the base class.
            super.commandDispatched(command);
        }
    }

    /**
     * Supplies offersList as the content of the list view with id _rca_list_offers.
     */
    @AttachList(R.id._rca_list_offers)
    public ObservableList<RCAMultipleOfferModel> attachFinalList() {
        return offersList;
    }

    @Override
    public void onBackPressed() {
        // Closes the loader before the normal back navigation. The loader's own back handler and
        // the no-offers dialog both leave the screen through this method.
        if (loader != null) {
            loader.dismiss();
        }
        super.onBackPressed();
    }
}
