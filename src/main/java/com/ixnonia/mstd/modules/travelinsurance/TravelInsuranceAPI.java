/*
 * Builds and sends the travel insurance web-service calls. Each public request method first calls
 * initRequest, which replaces the one static request with a fresh one. That request carries the
 * API key, the OS name, retry and timeout settings and the travel base URL. The method then adds a
 * method parameter naming the server operation, adds its own fields, and sends the request
 * asynchronously to the caller's listener. validateTravelData, getOffers and saveTravelData
 * flatten a TravelInsuranceObject and its traveller list into users[index][field] keys.
 * getMonthName is a standalone helper that maps a month number to its Romanian name.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.content.Context;

import com.ixnonia.mstd.models.TravelInsuranceObject;
import com.ixnonia.mstd.models.TravelInsurancePersonObject;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;

public class TravelInsuranceAPI {

    /**
     * Built once when the class is initialised, so a later change to WS_BASE_URL does not change
     * this URL.
     */
    private static String TRAVEL_INSURANCE_URL = SollenoApplication.WS_BASE_URL + "travel/";
    /**
     * Single shared request object. Every public method reassigns it through initRequest, so
     * parameters from an earlier call are not carried into the next one. The field always refers
     * to the most recently started request.
     */
    private static WebRequest request;

    /**
     * Must run before any addParam in a request method, because it replaces the request object and
     * would discard parameters added earlier. It allows up to 3 retries and sets read and
     * connection timeouts of 20000 ms, which is 20 seconds each.
     */
    private static void initRequest(Context mCtx) {
        request = new WebRequest(mCtx).setMaxRetries(3).setReadTimeout(20000).setConnectionTimeout(20000);
        // The API key is sent both as a header and as a request parameter.
        request.addHeader("apikey", SollenoApi.apikey);
        request.addParam("apikey", SollenoApi.apikey);
        request.addParam("os", "Android");
        request.setRequestUrl(TRAVEL_INSURANCE_URL);
    }

    /**
     * RO: Obtine si returneaza lista de regiuni
     * EN: Gets and return regions
     *
     * @param mCtx                    Context
     * @param webRequestListener      Listener
     */
    public static void getRegions(final Context mCtx, WebRequest.WebRequestListener webRequestListener) {
        // A fresh request is needed here so only the apikey, os and method parameters are sent.
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getRegions");

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de tari de destinatie, in functie de regiunea selectata
     * EN:  Gets and return destination countries by selected region
     *
     * @param mCtx                    Context
     * @param region                  Region
     * @param webRequestListener      Listener
     */
    public static void getDestinationCountries(final Context mCtx, String region, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getDestinationCountries");
        // The region value is passed through unchanged, as the caller supplies it.
        request.addParam("region", region);

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de scopuri ale calatoriei
     * EN: Gets and returns travel purposes
     *
     * @param mCtx                    Context
     * @param webRequestListener      Listener
     */
    public static void getTravelPurposes(final Context mCtx, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getTravelPurposes");

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de tipuri de calatori
     * EN: Gets and returns traveller types
     *
     * @param mCtx                    Context
     * @param webRequestListener      Listener
     */
    public static void getTravellersTypes(final Context mCtx, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getTravellersTypes");
        // No parameters beyond the method name are needed to list traveller types.
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Valideaza datele despre calatorie introduse
     * EN: Validate travel data inserted
     *
     * @param mCtx                    Context
     * @param travelData              Travel insurance datas
     * @param step                    Step - current step
     * @param webRequestListener      Listener
     */
    public static void validateTravelData(final Context mCtx, TravelInsuranceObject travelData, int step, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "validateTravelData");
        // The step number tells the server which stage of the travel form to validate; it is sent
        // even when travelData is null.
        request.addParam("step", step);

        // When travelData is null, only the common parameters, the method and the step are sent.
        if (travelData != null) {

            request.addParam("region", travelData.region);
            request.addParam("destinationCountryCode", travelData.countryCode);
            request.addParam("purpose", travelData.purpose);
            request.addParam("startDate", travelData.departureDate);
            // The period is not a stored field; it is computed by the data object's getPeriod at
            // the moment the request is built.
            request.addParam("period", travelData.getPeriod());
            request.addParam("insuredAmount", travelData.insuredAmount);
            request.addParam("travellerTypeName", travelData.travellersType);
            request.addParam("travelersNumber", travelData.travellersNumber);
            // Luggage and cancellation are always sent as empty strings, whatever the data object
            // holds.
            request.addParam("luggage", "");
            request.addParam("cancellation", "");
            request.addParam("email", travelData.contactEmail);
            request.addParam("phone", travelData.contactPhone);
            // insurerId falls back to an empty string while no offer has been chosen, so
            // validation works at earlier steps before an offer exists.
            request.addParam("insurerId", (travelData.offer != null) ? travelData.offer.insurerID : "");

            // Traveller fields are keyed by list position, so the second traveller's last name
            // goes under users[1][lastname]. travellerList must be non-null whenever travelData
            // is, and an empty list adds no users keys.
            for (int x = 0; x < travelData.travellerList.size(); x++) {
                TravelInsurancePersonObject travellerPerson = travelData.travellerList.get(x);
                request.addParam("users[" + x + "][lastname]", travellerPerson.lastName);
                request.addParam("users[" + x + "][firstname]", travellerPerson.firstName);
                request.addParam("users[" + x + "][cnp]", travellerPerson.cnp);
                request.addParam("users[" + x + "][id_type]", travellerPerson.documentType);
                request.addParam("users[" + x + "][seria_ci]", travellerPerson.documentSeries);
                request.addParam("users[" + x + "][nr_ci]", travellerPerson.documentNumber);
                request.addParam("users[" + x + "][dangerousSports]", travellerPerson.sports);
                // County and city values are sent under the district_id and locality_id keys.
                request.addParam("users[" + x + "][district_id]", travellerPerson.county);
                request.addParam("users[" + x + "][locality_id]", travellerPerson.city);
                request.addParam("users[" + x + "][street]", travellerPerson.streetName);
                request.addParam("users[" + x + "][streetNo]", travellerPerson.streetNumber);
                request.addParam("users[" + x + "][building]", travellerPerson.block);
                request.addParam("users[" + x + "][entry]", travellerPerson.entrance);
                request.addParam("users[" + x + "][floor]", travellerPerson.floor);
                request.addParam("users[" + x + "][apartment]", travellerPerson.apartment);
            }
        }

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de judete
     * EN: Gets and returns counties
     *
     * @param mCtx                    Context
     * @param webRequestListener      Listener
     */
    public static void getDistricts(final Context mCtx, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getDistricts");
        // Counties need no parameters beyond the method name.
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de localitati/orase, in functie de judet
     * EN: Gets and returns cities by selected county
     *
     * @param mCtx                    Context
     * @param district                District
     * @param webRequestListener      Listener
     */
    public static void getCities(final Context mCtx, String district, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getCities");
        // The district value selects which cities the server returns.
        request.addParam("district", district);

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Obtine si returneaza lista de sume de asigurare
     * EN: Gets and returns insurance amount values
     *
     * @param mCtx                    Context
     * @param webRequestListener      Listener
     */
    public static void getInsuredAmounts(final Context mCtx, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getInsuredAmounts");

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Creeaza oferta de Travel Insurance cu datele introduse
     * EN: Create Travel insurance offer by datas inserted
     *
     * @param mCtx                    Activity Context
     * @param travelData              Travel insurance datas
     * @param insuredAmount           Insurance amount
     * @param webRequestListener      Listener
     */
    public static void getOffers(final Context mCtx, TravelInsuranceObject travelData, String insuredAmount, WebRequest.WebRequestListener webRequestListener) {
        // Unlike validateTravelData and saveTravelData, this request sends no travelersNumber,
        // luggage, cancellation or insurer fields, and it takes no step number.
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getOffers");

        // When travelData is null, only the common parameters and the method name are sent, and
        // the insuredAmount argument is ignored.
        if (travelData != null) {
            request.addParam("region", travelData.region);
            request.addParam("destinationCountryCode", travelData.countryCode);
            request.addParam("purpose", travelData.purpose);
            request.addParam("startDate", travelData.departureDate);
            request.addParam("period", travelData.getPeriod());
            // The insured amount comes from the argument rather than travelData.insuredAmount, so
            // offers can be requested for an amount other than the stored one.
            request.addParam("insuredAmount", insuredAmount);
            request.addParam("travellerTypeName", travelData.travellersType);
            request.addParam("email", travelData.contactEmail);
            request.addParam("phone", travelData.contactPhone);

            // Uses the same users[index][field] layout as validateTravelData, so the server sees
            // each traveller identically across both calls.
            for (int x = 0; x < travelData.travellerList.size(); x++) {
                TravelInsurancePersonObject travellerPerson = travelData.travellerList.get(x);
                request.addParam("users[" + x + "][lastname]", travellerPerson.lastName);
                request.addParam("users[" + x + "][firstname]", travellerPerson.firstName);
                request.addParam("users[" + x + "][cnp]", travellerPerson.cnp);
                request.addParam("users[" + x + "][id_type]", travellerPerson.documentType);
                request.addParam("users[" + x + "][seria_ci]", travellerPerson.documentSeries);
                request.addParam("users[" + x + "][nr_ci]", travellerPerson.documentNumber);
                request.addParam("users[" + x + "][dangerousSports]", travellerPerson.sports);
                request.addParam("users[" + x + "][district_id]", travellerPerson.county);
                request.addParam("users[" + x + "][locality_id]", travellerPerson.city);
                request.addParam("users[" + x + "][street]", travellerPerson.streetName);
                request.addParam("users[" + x + "][streetNo]", travellerPerson.streetNumber);
                request.addParam("users[" + x + "][building]", travellerPerson.block);
                request.addParam("users[" + x + "][entry]", travellerPerson.entrance);
                request.addParam("users[" + x + "][floor]", travellerPerson.floor);
                request.addParam("users[" + x + "][apartment]", travellerPerson.apartment);
            }
        }

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Salveaza oferta selectate impreuna cu datele corespunzatoare
     * EN: Saves selected offer alongside with the data
     *
     * @param mCtx                    Activity Context
     * @param travelData              Travel insurance datas
     * @param webRequestListener      Listener
     */
    public static void saveTravelData(final Context mCtx, TravelInsuranceObject travelData, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "saveTravelData");

        // When travelData is non-null, its offer must already be set, because the offer fields
        // below are read directly without the null fallback used in validateTravelData.
        if (travelData != null) {
            request.addParam("region", travelData.region);
            request.addParam("destinationCountryCode", travelData.countryCode);
            request.addParam("purpose", travelData.purpose);
            request.addParam("startDate", travelData.departureDate);
            request.addParam("period", travelData.getPeriod());
            request.addParam("insuredAmount", travelData.insuredAmount);
            request.addParam("travellerTypeName", travelData.travellersType);
            request.addParam("travelersNumber", travelData.travellersNumber);
            request.addParam("luggage", "");
            request.addParam("cancellation", "");
            request.addParam("email", travelData.contactEmail);
            request.addParam("phone", travelData.contactPhone);
            // The travel object id, offer id and insurer id together identify the offer the user
            // chose, in addition to the same trip data that validateTravelData sends.
            request.addParam("travelObject_id", travelData.offer.travelObjectID);
            request.addParam("offer_id", travelData.offer.offerID);
            request.addParam("insurerId", travelData.offer.insurerID);

            // Travellers are sent again in full, so the saved order carries the same traveller
            // data that was validated and used for offers.
            for (int x = 0; x < travelData.travellerList.size(); x++) {
                TravelInsurancePersonObject travellerPerson = travelData.travellerList.get(x);
                request.addParam("users[" + x + "][lastname]", travellerPerson.lastName);
                request.addParam("users[" + x + "][firstname]", travellerPerson.firstName);
                request.addParam("users[" + x + "][cnp]", travellerPerson.cnp);
                request.addParam("users[" + x + "][id_type]", travellerPerson.documentType);
                request.addParam("users[" + x + "][seria_ci]", travellerPerson.documentSeries);
                request.addParam("users[" + x + "][nr_ci]", travellerPerson.documentNumber);
                request.addParam("users[" + x + "][dangerousSports]", travellerPerson.sports);
                request.addParam("users[" + x + "][district_id]", travellerPerson.county);
                request.addParam("users[" + x + "][locality_id]", travellerPerson.city);
                request.addParam("users[" + x + "][street]", travellerPerson.streetName);
                request.addParam("users[" + x + "][streetNo]", travellerPerson.streetNumber);
                request.addParam("users[" + x + "][building]", travellerPerson.block);
                request.addParam("users[" + x + "][entry]", travellerPerson.entrance);
                request.addParam("users[" + x + "][floor]", travellerPerson.floor);
                request.addParam("users[" + x + "][apartment]", travellerPerson.apartment);
            }
        }

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * RO: Returneaza detaliile comenzii anterioare
     * EN: Returns order details
     *
     * @param mCtx                    Activity Context
     * @param service_id              Order id
     * @param webRequestListener      Listener
     */
    public static void getOrderData(final Context mCtx, String service_id, WebRequest.WebRequestListener webRequestListener) {
        initRequest(mCtx);

        // Parameters
        request.addParam("method", "getOrderData");
        // The order identifier is sent under the plain id key.
        request.addParam("id", service_id);

        // Request
        request.makeRequestAsync(webRequestListener);
    }

    /**
     * Takes a 1-based month, so 1 gives "Ianuarie" and 12 gives "Decembrie". A java.util.Calendar
     * MONTH value is zero-based and needs one added before it is passed in.
     */
    public static String getMonthName(int iMonthNunberInYear) {
        String strMonthNameInRomanian;

        switch (iMonthNunberInYear) {
            case 1:
                strMonthNameInRomanian = "Ianuarie";
                break;
            case 2:
                strMonthNameInRomanian = "Februarie";
                break;
            case 3:
                strMonthNameInRomanian = "Martie";
                break;
            case 4:
                strMonthNameInRomanian = "Aprilie";
                break;
            case 5:
                strMonthNameInRomanian = "Mai";
                break;
            case 6:
                strMonthNameInRomanian = "Iunie";
                break;
            case 7:
                strMonthNameInRomanian = "Iulie";
                break;
            case 8:
                strMonthNameInRomanian = "August";
                break;
            case 9:
                strMonthNameInRomanian = "Septembrie";
                break;
            case 10:
                strMonthNameInRomanian = "Octombrie";
                break;
            case 11:
                strMonthNameInRomanian = "Noiembrie";
                break;
            case 12:
                strMonthNameInRomanian = "Decembrie";
                break;
            // Any value outside 1 to 12, such as 0, 13 or a negative number, returns "-" instead
            // of throwing an exception.
            default:
                strMonthNameInRomanian = "-";
                break;
        }

        return strMonthNameInRomanian;
    }

}
