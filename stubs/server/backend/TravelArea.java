/*
 * Stands in for the travel-insurance web service (WS_BASE_URL + "travel/"): regions and their
 * countries, purposes, traveller types, insured amounts, counties and localities, the two form
 * steps, offers computed per insurer from the tariff table of data/mstd_travel.json (trip days,
 * each traveller's age from the CNP, sports, purpose, traveller type), the order (a new id) and its
 * data. Payment is a billing service this server does not run: only markPaid (a test's own call)
 * marks an order paid, and only a paid order has order data.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TravelArea implements Backend.Area {

    /** Quotes by travelObject_id: {trip params, offers:{offer_id: offer}}. */
    private final Map<String, JSONObject> quotes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextQuote = new AtomicInteger(101), nextOrder = new AtomicInteger(3001);

    @Override
    public Object handle(Backend.Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("travel/logo/") && path.endsWith(".png")) return MstdKit.image(call, "insurer" + path, 120);
        if (call.method == null) return null;
        JSONObject t = tariffs();
        switch (call.method) {
            case "getRegions": return Backend.ok(list(t.getJSONArray("regions"), "name", "RegionName"));
            case "getDestinationCountries": {
                JSONObject region = named(t.getJSONArray("regions"), MstdKit.p(call, "region"));
                if (region == null) return MstdKit.fail("Regiunea nu a fost gasita.", null);
                JSONArray out = new JSONArray(), cs = region.getJSONArray("countries");
                for (int i = 0; i < cs.length(); i++)
                    out.put(new JSONObject().put("CountryName", cs.getJSONArray(i).getString(0)).put("CountryCode", cs.getJSONArray(i).getString(1)));
                return Backend.ok(out);
            }
            case "getTravelPurposes": return Backend.ok(list(t.getJSONArray("purposes"), "name", "PurposeName"));
            case "getTravellersTypes": return Backend.ok(list(t.getJSONArray("traveller_types"), "name", "TravellerTypeName"));
            case "getInsuredAmounts": {
                JSONArray out = new JSONArray(), a = t.getJSONArray("insured_amounts");
                for (int i = 0; i < a.length(); i++) out.put(new JSONObject().put("InsuredAmount", a.getString(i)));
                return Backend.ok(out);
            }
            case "getDistricts": {
                JSONArray out = new JSONArray(), all = MstdKit.counties();
                for (int i = 0; i < all.length(); i++)
                    out.put(new JSONObject().put("DistrictName", all.getJSONObject(i).getString("name")).put("DistrictCode", all.getJSONObject(i).getInt("id")));
                return Backend.ok(out);
            }
            case "getCities": {
                JSONObject county = MstdKit.county(MstdKit.p(call, "district"));
                if (county == null) return MstdKit.fail("Judetul nu a fost gasit.", null);
                JSONArray out = new JSONArray(), cs = county.getJSONArray("cities");
                for (int i = 0; i < cs.length(); i++)
                    out.put(new JSONObject().put("CityName", cs.getJSONObject(i).getString("name")).put("CityCode", cs.getJSONObject(i).getInt("id")));
                return Backend.ok(out);
            }
            case "validateTravelData": {
                int step = MstdKit.num(MstdKit.p(call, "step"), 0);
                JSONArray e = new JSONArray();
                if (step == 1) trip(call, true, e);
                else if (step == 2) travellers(call, e);
                else e.put(MstdKit.err(600, "Pas necunoscut."));
                return MstdKit.verdict(e);
            }
            case "getOffers": return offers(call);
            case "saveTravelData": return save(call);
            case "getOrderData": {
                JSONObject o = orders.get(MstdKit.p(call, "id"));
                if (o == null) return MstdKit.fail("Comanda nu a fost gasita.", null);
                if (!o.getBoolean("paid")) return MstdKit.fail("Plata comenzii nu a fost confirmata.", null);
                return Backend.ok(new JSONObject().put("id", o.getString("id")).put("date", o.getString("paid_at"))
                        .put("price", o.getString("price")).put("currency", o.getString("currency")));
            }
            default: return null;
        }
    }

    /** Marks an order paid, as the payment service would; false when unknown. */
    public boolean markPaid(String orderId) throws Exception {
        JSONObject o = orders.get(orderId);
        if (o == null) return false;
        o.put("paid", true).put("paid_at", LocalDateTime.now(MstdKit.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return true;
    }

    /** An order as kept (trip, travellers, offer, price, paid), or null. */
    public JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    private static JSONObject tariffs() throws Exception {
        return MstdKit.data("mstd_travel.json");
    }

    private static JSONArray list(JSONArray from, String key, String as) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < from.length(); i++) out.put(new JSONObject().put(as, from.getJSONObject(i).getString(key)));
        return out;
    }

    private static JSONObject named(JSONArray from, String name) throws Exception {
        for (int i = 0; i < from.length(); i++) if (from.getJSONObject(i).getString("name").equalsIgnoreCase(name)) return from.getJSONObject(i);
        return null;
    }

    /** The travellers sent as users[i][field], in index order. */
    private static List<JSONObject> users(Backend.Call call) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; call.params.containsKey("users[" + i + "][cnp]") || call.params.containsKey("users[" + i + "][lastname]"); i++) {
            JSONObject u = new JSONObject();
            for (String f : new String[] {"lastname", "firstname", "cnp", "id_type", "seria_ci", "nr_ci", "dangerousSports", "district_id",
                    "locality_id", "street", "streetNo", "building", "entry", "floor", "apartment"})
                u.put(f, MstdKit.p(call, "users[" + i + "][" + f + "]"));
            out.add(u);
        }
        return out;
    }

    /** Step 1: the trip; the traveller count and contact only when all of it is checked (not for offers). */
    private static void trip(Backend.Call call, boolean whole, JSONArray e) throws Exception {
        JSONObject t = tariffs();
        JSONObject region = named(t.getJSONArray("regions"), MstdKit.p(call, "region"));
        if (region == null) e.put(MstdKit.err(601, "Selectati regiunea."));
        else if (!region.getJSONArray("countries").toString().contains("\"" + MstdKit.p(call, "destinationCountryCode") + "\"")
                || MstdKit.p(call, "destinationCountryCode").isEmpty()) e.put(MstdKit.err(602, "Selectati tara de destinatie."));
        if (named(t.getJSONArray("purposes"), MstdKit.p(call, "purpose")) == null) e.put(MstdKit.err(603, "Selectati scopul calatoriei."));
        LocalDate start = MstdKit.date(MstdKit.p(call, "startDate"));
        if (start == null || start.isBefore(MstdKit.today())) e.put(MstdKit.err(604, "Data plecarii nu este valida."));
        int period = MstdKit.num(MstdKit.p(call, "period"), -1);
        if (period < 0 || period + 1 > t.getInt("max_days")) e.put(MstdKit.err(605, "Perioada calatoriei trebuie sa fie de cel mult " + t.getInt("max_days") + " de zile."));
        JSONObject type = named(t.getJSONArray("traveller_types"), MstdKit.p(call, "travellerTypeName"));
        if (type == null) e.put(MstdKit.err(606, "Selectati tipul calatorilor."));
        if (!whole) return;
        int n = MstdKit.num(MstdKit.p(call, "travelersNumber"), 0);
        if (type != null && (n < type.getInt("min") || n > type.getInt("max"))) e.put(MstdKit.err(607, "Numarul de calatori nu se potriveste cu tipul calatorilor."));
        if (!MstdKit.email(MstdKit.p(call, "email"))) e.put(MstdKit.err(608, "Adresa de e-mail nu este valida."));
        if (!MstdKit.phone(MstdKit.p(call, "phone"))) e.put(MstdKit.err(609, "Numarul de telefon nu este valid."));
    }

    /** Step 2: one complete traveller per declared traveller. */
    private static void travellers(Backend.Call call, JSONArray e) throws Exception {
        List<JSONObject> users = users(call);
        int n = MstdKit.num(MstdKit.p(call, "travelersNumber"), 0);
        if (users.size() != n) e.put(MstdKit.err(610, "Completati datele pentru toti cei " + n + " calatori."));
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.get(i);
            String who = "Calator " + (i + 1) + ": ";
            if (u.getString("lastname").length() < 2) e.put(MstdKit.err(611, who + "numele nu este valid."));
            if (u.getString("firstname").length() < 2) e.put(MstdKit.err(612, who + "prenumele nu este valid."));
            if (!MstdKit.cnp(u.getString("cnp"))) e.put(MstdKit.err(613, who + "CNP-ul nu este valid."));
            boolean card = u.getString("id_type").equals("ci");
            if (!card && !u.getString("id_type").equals("pasaport")) e.put(MstdKit.err(614, who + "selectati actul de identitate."));
            // an identity card sends series and number apart; a passport sends its whole number in seria_ci, nr_ci empty
            else if (card ? !u.getString("seria_ci").matches("[A-Za-z]{2}") || !u.getString("nr_ci").matches("\\d{6}")
                    : !u.getString("seria_ci").matches("[A-Za-z0-9]{6,9}")) e.put(MstdKit.err(615, who + "seria sau numarul actului nu sunt valide."));
            JSONObject county = MstdKit.county(u.getString("district_id"));
            if (county == null) e.put(MstdKit.err(616, who + "selectati judetul."));
            else if (MstdKit.city(county, u.getString("locality_id")) == null) e.put(MstdKit.err(617, who + "selectati localitatea."));
            if (u.getString("street").isEmpty() || u.getString("streetNo").isEmpty()) e.put(MstdKit.err(618, who + "completati strada si numarul."));
        }
    }

    /** The price one insurer asks for the trip, in EUR. */
    static double price(JSONObject trip, List<JSONObject> users, String amount, JSONObject insurer) throws Exception {
        JSONObject t = tariffs();
        JSONObject region = named(t.getJSONArray("regions"), trip.getString("region"));
        double rate = region.getJSONObject("daily_rate").getDouble(amount);
        int days = MstdKit.num(trip.getString("period"), 0) + 1;
        LocalDate start = MstdKit.date(trip.getString("startDate"));
        double sum = 0;
        JSONArray bands = t.getJSONArray("age_factors");
        for (JSONObject u : users) {
            int age = Math.max(0, MstdKit.age(u.getString("cnp"), start));
            double f = 1;
            for (int b = 0; b < bands.length(); b++)
                if (age >= bands.getJSONArray(b).getInt(0) && age <= bands.getJSONArray(b).getInt(1)) f = bands.getJSONArray(b).getDouble(2);
            sum += rate * days * f * (u.getString("dangerousSports").equals("1") ? t.getDouble("sports_factor") : 1);
        }
        double p = sum * named(t.getJSONArray("purposes"), trip.getString("purpose")).getDouble("factor")
                * named(t.getJSONArray("traveller_types"), trip.getString("travellerTypeName")).getDouble("factor") * insurer.getDouble("factor");
        return Math.max(t.getDouble("min_price"), Math.round(p * 100) / 100.0);
    }

    private JSONObject offers(Backend.Call call) throws Exception {
        JSONObject t = tariffs();
        JSONArray e = new JSONArray();
        trip(call, false, e);
        String amount = MstdKit.p(call, "insuredAmount");
        if (!t.getJSONArray("insured_amounts").toString().contains("\"" + amount + "\"")) e.put(MstdKit.err(620, "Suma asigurata nu este disponibila."));
        List<JSONObject> users = users(call);
        if (users.isEmpty()) e.put(MstdKit.err(621, "Completati datele calatorilor."));
        for (JSONObject u : users) if (!MstdKit.cnp(u.getString("cnp"))) e.put(MstdKit.err(613, "CNP-ul unui calator nu este valid."));
        if (e.length() > 0) return MstdKit.fail("Nu se pot calcula oferte pentru datele introduse.", e);

        String quoteId = String.valueOf(nextQuote.getAndIncrement());
        JSONObject trip = new JSONObject(call.params), kept = new JSONObject();
        JSONArray out = new JSONArray(), insurers = t.getJSONArray("insurers");
        for (int i = 0; i < insurers.length(); i++) {
            JSONObject ins = insurers.getJSONObject(i);
            String offerId = quoteId + "-" + ins.getString("id");
            JSONObject offer = new JSONObject().put("travelObject_id", quoteId).put("idScenario", ins.getString("scenario"))
                    .put("InsurerName", ins.getString("name")).put("InsurerId", ins.getString("id")).put("offer_id", offerId)
                    .put("Price", MstdKit.money(price(trip, users, amount, ins))).put("currency", t.getString("currency"))
                    .put("Logo", call.base + "travel/logo/" + ins.getString("id") + ".png").put("benefits", ins.getJSONArray("benefits"));
            kept.put(offerId, offer);
            out.put(offer);
        }
        quotes.put(quoteId, new JSONObject().put("trip", trip).put("offers", kept));
        return Backend.ok(out);
    }

    private JSONObject save(Backend.Call call) throws Exception {
        JSONArray e = new JSONArray();
        trip(call, true, e);
        travellers(call, e);
        JSONObject quote = quotes.get(MstdKit.p(call, "travelObject_id"));
        JSONObject offer = quote == null ? null : quote.getJSONObject("offers").optJSONObject(MstdKit.p(call, "offer_id"));
        if (offer == null || !offer.getString("InsurerId").equals(MstdKit.p(call, "insurerId"))
                || !quote.getJSONObject("trip").getString("insuredAmount").equals(MstdKit.p(call, "insuredAmount")))
            e.put(MstdKit.err(622, "Oferta aleasa nu mai este valabila. Alegeti din nou oferta."));
        if (e.length() > 0) {
            StringBuilder m = new StringBuilder();
            for (int i = 0; i < e.length(); i++) m.append(e.getJSONObject(i).getString("message")).append('\n');
            return MstdKit.fail(m.toString().trim(), e);
        }
        String id = String.valueOf(nextOrder.getAndIncrement());
        orders.put(id, new JSONObject(call.params).put("id", id).put("price", offer.getString("Price"))
                .put("currency", offer.getString("currency")).put("paid", false));
        return Backend.ok(new JSONObject().put("id", id));
    }
}
