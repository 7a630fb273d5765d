/*
 * Stands in for the road-assistance card web service (WS_BASE_URL + "asigurari/"): the card
 * groups and cards with their features and prices (data/mstd_roadassistance.json), vehicle
 * categories, counties and localities, the three form steps checked with the codes 401..439 the
 * screens mark, vouchers, and orders. An order gets a new id and its price is computed from the
 * card, the payment type and the voucher. Payment by card is a billing service this server does not
 * run; confirmOrder records the app's word that the payment screen was passed.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the road-assistance calls: handle switches on the method name, reading cards, groups,
 * features, vouchers and vehicle categories from the catalogue and counties from MstdKit. The
 * three validateStep checks (vehicle, owner, startDate) each return a list of coded errors, and
 * placeOrder runs all three again with card, payment and voucher checks, so one reply lists every
 * problem. Only an order with no errors is stored under a number from 9001 upwards and marks its
 * voucher used; it can later be read with order or flagged by confirmOrder. Orders and used
 * vouchers live in concurrent collections shared across calls.
 */
public class AsigurariArea implements Backend.Area {

    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Set<String> usedVouchers = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger(9001);

    @Override
    public Object handle(Backend.Call call) throws Exception {
        if (call.method == null) return null;
        switch (call.method) {
            case "getProducts": return products();
            case "autoCategory": return Backend.ok(catalogue().getJSONArray("auto_categories"));
            case "getDistricts": {
                // Each county is renamed to the keys the screens read: name becomes district_name
                // and id becomes id_district.
                JSONArray out = new JSONArray(), all = MstdKit.counties();
                for (int i = 0; i < all.length(); i++)
                    out.put(new JSONObject().put("district_name", all.getJSONObject(i).getString("name")).put("id_district", all.getJSONObject(i).getInt("id")));
                return Backend.ok(out);
            }
            case "getCities": {
                JSONObject county = MstdKit.county(MstdKit.p(call, "district"));
                if (county == null) return MstdKit.fail("Judetul nu a fost gasit.", null);
                // The reply's data is an array whose single element is the county's own cities
                // array.
                return Backend.ok(new JSONArray().put(county.getJSONArray("cities")));
            }
            case "validateStep": {
                // A missing or non-numeric step becomes 0, so it takes the "Pas necunoscut."
                // failure; step 3 is handed a fresh error list to fill.
                int step = MstdKit.num(MstdKit.p(call, "step"), 0);
                JSONArray errors = step == 1 ? vehicle(call) : step == 2 ? owner(call) : step == 3 ? startDate(call, new JSONArray()) : null;
                return errors == null ? MstdKit.fail("Pas necunoscut.", new JSONArray()) : MstdKit.verdict(errors);
            }
            case "checkVoucher": return checkVoucher(call);
            case "placeOrder": return placeOrder(call);
            case "confirmOrder": {
                // paid is returned as stored. placeOrder stores false, and nothing in this class
                // sets it true; only confirmed changes here.
                JSONObject o = orders.get(MstdKit.p(call, "order_id"));
                if (o == null) return MstdKit.fail("Comanda nu a fost gasita.", new JSONArray().put(MstdKit.err(404, "Comanda nu a fost gasita.")));
                o.put("confirmed", true);
                return Backend.ok(new JSONObject().put("order_id", o.getString("order_id")).put("paid", o.getBoolean("paid")));
            }
            default: return null;
        }
    }

    /** An order as kept (what the app sent, plus order_id, price, end_date, paid, confirmed), or null. */
    public JSONObject order(String orderId) {
        // The stored object itself is returned, so changes made by the caller stay in the kept
        // order.
        return orders.get(orderId);
    }

    private static JSONObject catalogue() throws Exception {
        return MstdKit.data("mstd_roadassistance.json");
    }

    private static JSONObject card(String id) throws Exception {
        JSONArray cards = catalogue().getJSONArray("cards");
        // A linear search by id; an unknown id gives null, which callers turn into their own
        // error.
        for (int i = 0; i < cards.length(); i++) if (cards.getJSONObject(i).getString("id").equals(id)) return cards.getJSONObject(i);
        return null;
    }

    private static boolean annual(JSONObject card) throws Exception {
        return card.getString("group").equals("2");
    }

    /** The price the app charges: the reduced one unless it is "" or "0". */
    private static double current(JSONObject card, boolean sms) throws Exception {
        String reduced = card.getString(sms ? "sms_reduced" : "reduced");
        // Example: price "120" with reduced "99" gives 99, while reduced "" or "0" falls back to
        // 120; with sms set, the sms_ fields are read instead.
        return MstdKit.dbl(reduced.isEmpty() || reduced.equals("0") ? card.getString(sms ? "sms_price" : "price") : reduced, 0);
    }

    // ---- catalogue ----

    private JSONObject products() throws Exception {
        // Cards are listed under the group whose type equals their group field, so a card whose
        // group matches no type appears in no list.
        JSONObject cat = catalogue();
        JSONArray groups = cat.getJSONArray("groups"), cards = cat.getJSONArray("cards"), out = new JSONArray();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            JSONArray list = new JSONArray();
            for (int i = 0; i < cards.length(); i++)
                if (cards.getJSONObject(i).getString("group").equals(group.getString("type"))) list.put(cardJson(cards.getJSONObject(i), cat.getJSONArray("features")));
            out.put(new JSONObject().put("cardsHeaderInfo", group.getString("header")).put("cardsFooterInfo", group.getString("footer"))
                    .put("cardsType", group.getString("type")).put("cardsName", group.getString("name")).put("cardsArray", list));
        }
        return new JSONObject().put("response", new JSONObject().put("status", "success").put("data", out));
    }

    private static JSONObject cardJson(JSONObject c, JSONArray features) throws Exception {
        JSONArray categories = new JSONArray(), cover = c.getJSONArray("cover");
        // Features are paired with the card's cover strings by position, so cover decides how many
        // features are shown and features must have at least that many entries.
        for (int f = 0; f < cover.length(); f++) {
            JSONObject feature = features.getJSONObject(f);
            JSONArray subs = feature.getJSONArray("subs"), outSubs = new JSONArray();
            String flags = cover.getString(f);
            int yes = 0;
            for (int s = 0; s < subs.length(); s++) {
                JSONArray sub = subs.getJSONArray(s);
                // Each character of the feature's flag string belongs to one sub, and subs beyond
                // its end count as 'n'. A sub whose fifth element is "days" is covered by a digit
                // other than '0': with flags "y3n", the first sub shows "yes", the second "3 zile"
                // and the third "no".
                char flag = s < flags.length() ? flags.charAt(s) : 'n';
                boolean days = sub.length() > 4 && sub.getString(4).equals("days");
                boolean covered = days ? Character.isDigit(flag) && flag != '0' : flag == 'y';
                if (covered) yes++;
                outSubs.put(new JSONObject().put("subcategoryImageURL", sub.getString(0)).put("subcategoryTitle", sub.getString(1))
                        .put("subcategoryLimit", covered ? sub.getString(2) : "-")
                        .put("subcategoryValue", days ? (covered ? flag + (flag == '1' ? " zi" : " zile") : "Nu") : covered ? "yes" : "no")
                        .put("subcategoryInfo", sub.getString(3)));
            }
            // DA is tested first, so a feature with no subs (yes 0 equals length 0) is shown as
            // DA.
            String global = yes == subs.length() ? "DA" : yes == 0 ? "NU" : "PARTIAL";
            categories.put(new JSONObject().put("categoryTitle", feature.getString("title")).put("categorySubtitle", feature.getString("subtitle"))
                    .put("categoryGlobalValue", global)
                    .put("categoryGlobalValueColor", global.equals("DA") ? "#2E9E44" : global.equals("NU") ? "#C62828" : "#E69A00")
                    .put("subcategoriesArray", outSubs));
        }
        String currency = c.getString("currency");
        // Prices go out as the catalogue's strings, not through current, so the screens see both
        // the original and the reduced value.
        return new JSONObject().put("cardID", c.getString("id")).put("cardTitle", c.getString("title")).put("cardImgColor", c.getString("color"))
                .put("cardDescription", c.getString("description"))
                .put("cardReducedPrice", c.getString("reduced")).put("cardPriceCurrency", currency).put("cardOriginalPrice", c.getString("price"))
                .put("cardReducedPriceSMS", c.getString("sms_reduced")).put("cardPriceCurrencySMS", currency).put("cardOriginalPriceSMS", c.getString("sms_price"))
                .put("cardPaymentTypes", c.getString("payment")).put("cardCountries", c.getString("countries"))
                .put("cardCategoriesArray", categories);
    }

    // ---- form steps ----

    private static boolean name(String s, int min) {
        s = s.trim();
        // Words of letters joined by a single space, apostrophe or hyphen, min to 25 characters
        // after trimming: "Ana-Maria" passes, while "Ion  Pop" (two spaces) or a letter with a
        // diacritic fails.
        return s.length() >= min && s.length() <= 25 && s.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*");
    }

    /** A fiscal code, "RO" allowed in front: 2..10 digits with a right control digit. */
    static boolean cui(String s) {
        s = s.trim();
        if (s.toUpperCase().startsWith("RO")) s = s.substring(2).trim();
        if (!s.matches("\\d{2,10}")) return false;
        // The code is accepted when FinesArea.cui, given all digits but the last, yields the whole
        // number as a string; parseInt drops leading zeros on both sides, so "RO 0123" is checked
        // as 123.
        return FinesArea.cui(Integer.parseInt(s.substring(0, s.length() - 1))).equals(String.valueOf(Integer.parseInt(s)));
    }

    /** Step 1: the vehicle, and for annual cards its owner (1 person, 2 company, 3 leasing) and user. */
    private static JSONArray vehicle(Backend.Call call) throws Exception {
        JSONObject cat = catalogue();
        // Every check runs and adds its own code, so one reply can mark several fields at once.
        JSONArray e = new JSONArray();
        if (!MstdKit.plate(MstdKit.p(call, "car_number"))) e.put(MstdKit.err(425, "Numarul de inmatriculare nu este valid."));
        boolean type = false;
        JSONArray types = cat.getJSONArray("auto_categories");
        // The sent car_type_id is compared as text with each category's numeric CategoryCode.
        for (int i = 0; i < types.length(); i++) type |= String.valueOf(types.getJSONObject(i).getInt("CategoryCode")).equals(MstdKit.p(call, "car_type_id"));
        if (!type) e.put(MstdKit.err(426, "Selectati categoria vehiculului."));
        if (MstdKit.num(MstdKit.p(call, "car_brand_id"), 0) <= 0) e.put(MstdKit.err(427, "Selectati marca vehiculului."));
        if (MstdKit.p(call, "car_model_name").isEmpty()) e.put(MstdKit.err(428, "Selectati modelul vehiculului."));
        int year = MstdKit.num(MstdKit.p(call, "car_year"), 0);
        if (year < 1950 || year > MstdKit.today().getYear()) e.put(MstdKit.err(429, "Anul fabricatiei nu este valid."));
        int seats = MstdKit.num(MstdKit.p(call, "car_seats"), 0);
        if (seats < 1 || seats > 60) e.put(MstdKit.err(430, "Numarul de locuri nu este valid."));
        int colour = MstdKit.num(MstdKit.p(call, "car_color_id"), 0);
        // The colour id must lie between 1 and the catalogue's "colours" count.
        if (colour < 1 || colour > cat.getInt("colours")) e.put(MstdKit.err(431, "Selectati culoarea vehiculului."));
        String owner = MstdKit.p(call, "client_type_id");
        // The owner checks run only when client_type_id is given and is not "0"; a non-numeric
        // value becomes -1 and gets 437.
        if (!owner.isEmpty() && !owner.equals("0")) {
            int o = MstdKit.num(owner, -1);
            if (o < 1 || o > 3) e.put(MstdKit.err(437, "Selectati proprietarul vehiculului."));
            if (o == 3) {
                if (MstdKit.p(call, "leasing_company").length() < 3) e.put(MstdKit.err(438, "Completati societatea de leasing."));
                int user = MstdKit.num(MstdKit.p(call, "user_type"), 0);
                if (user < 1 || user > 2) e.put(MstdKit.err(418, "Selectati utilizatorul vehiculului."));
            }
        }
        return e;
    }

    /** Step 2: the owner; a company (owner 2, or leasing used by a company, or a company name given) or a person. */
    private static JSONArray owner(Backend.Call call) throws Exception {
        JSONArray e = new JSONArray();
        String owner = MstdKit.p(call, "client_type_id");
        // A company name sent with any owner type makes this a company check, which also skips the
        // CNP below.
        boolean company = owner.equals("2") || (owner.equals("3") && MstdKit.p(call, "user_type").equals("2"))
                || !MstdKit.p(call, "company_name").isEmpty();
        if (company) {
            int len = MstdKit.p(call, "company_name").length();
            if (len < 3 || len > 50) e.put(MstdKit.err(419, "Denumirea firmei nu este valida."));
            if (!cui(MstdKit.p(call, "company_cui"))) e.put(MstdKit.err(420, "CUI-ul firmei nu este valid."));
            if (!MstdKit.email(MstdKit.p(call, "company_email"))) e.put(MstdKit.err(423, "Adresa de e-mail a firmei nu este valida."));
            if (!MstdKit.phone(MstdKit.p(call, "company_phone"))) e.put(MstdKit.err(424, "Telefonul firmei nu este valid."));
        }
        // Names must have at least 3 characters for a company contact and 2 for a person.
        if (!name(MstdKit.p(call, "contact_last_name"), company ? 3 : 2)) e.put(MstdKit.err(406, "Numele nu este valid."));
        if (!name(MstdKit.p(call, "contact_first_name"), company ? 3 : 2)) e.put(MstdKit.err(407, "Prenumele nu este valid."));
        if (!company && !MstdKit.cnp(MstdKit.p(call, "client_cnp"))) e.put(MstdKit.err(408, "CNP-ul nu este valid."));
        if (MstdKit.county(MstdKit.p(call, "client_county_id")) == null) e.put(MstdKit.err(409, "Selectati judetul."));
        if (MstdKit.p(call, "client_city_name").isEmpty()) e.put(MstdKit.err(410, "Selectati localitatea."));
        if (!MstdKit.phone(MstdKit.p(call, "contact_phone"))) e.put(MstdKit.err(416, "Numarul de telefon nu este valid."));
        if (!MstdKit.email(MstdKit.p(call, "contact_email"))) e.put(MstdKit.err(417, "Adresa de e-mail nu este valida."));
        return e;
    }

    /** Step 3: the card starts 2 to 32 days from today (the date picker's range). */
    private static JSONArray startDate(Backend.Call call, JSONArray e) throws Exception {
        LocalDate start = MstdKit.date(MstdKit.p(call, "start_date"));
        // An unparsable date gives -1 and so fails. A start two days after today passes, while one
        // day or 33 days fails.
        long ahead = start == null ? -1 : ChronoUnit.DAYS.between(MstdKit.today(), start);
        if (ahead < 2 || ahead > 32) e.put(MstdKit.err(405, "Data de inceput trebuie sa fie intre 2 si 32 de zile de azi."));
        return e;
    }

    // ---- vouchers and orders ----

    /** The voucher's percent for a card, or an error message. */
    private Object voucher(String code, String cardId) throws Exception {
        JSONArray all = catalogue().getJSONArray("vouchers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            // Codes match regardless of case and the first catalogue entry with that code decides.
            // The result is an Integer percent on success or a String message on failure.
            if (!v.getString("code").equalsIgnoreCase(code)) continue;
            if (v.getBoolean("single_use") && usedVouchers.contains(v.getString("code"))) return "Codul promotional a fost deja folosit.";
            JSONArray cards = v.getJSONArray("cards");
            // An empty cards list means the voucher fits every card.
            boolean fits = cards.length() == 0;
            for (int k = 0; k < cards.length(); k++) fits |= cards.getString(k).equals(cardId);
            return fits ? (Object) v.getInt("percent") : "Codul promotional nu este valabil pentru acest card.";
        }
        return "Codul promotional nu este valid.";
    }

    private JSONObject checkVoucher(Backend.Call call) throws Exception {
        JSONObject card = card(MstdKit.p(call, "productId"));
        if (card == null) return MstdKit.fail("Cardul nu a fost gasit.", null);
        Object v = voucher(MstdKit.p(call, "voucher"), card.getString("id"));
        if (v instanceof String) return MstdKit.fail((String) v, null);
        int percent = (Integer) v;
        // The SMS path applies only to cards that are not annual and a paymentMethod other than
        // "0"; it returns the discounted SMS amount, while the other path returns only the percent
        // as text.
        boolean sms = !annual(card) && !MstdKit.p(call, "paymentMethod").equals("0");
        return Backend.ok(sms ? new JSONObject().put("reduced_amount", MstdKit.money(current(card, true) * (100 - percent) / 100))
                : new JSONObject().put("reducere", String.valueOf(percent)));
    }

    private JSONObject placeOrder(Backend.Call call) throws Exception {
        JSONArray e = new JSONArray();
        JSONObject card = card(MstdKit.p(call, "card_id"));
        // The card must exist and its group must equal the card_type sent.
        if (card == null || !card.getString("group").equals(MstdKit.p(call, "card_type"))) e.put(MstdKit.err(402, "Cardul selectat nu exista."));
        int pay = MstdKit.num(MstdKit.p(call, "payment_type"), -1);
        // Payment type 0 suits any card, 1 (SMS) only a card that is not annual and whose payment
        // text contains "sms", and 2 only an annual card.
        boolean payOk = card != null && (pay == 0 || (pay == 1 && !annual(card) && card.getString("payment").contains("sms"))
                || (pay == 2 && annual(card)));
        if (card != null && !payOk) e.put(MstdKit.err(401, "Modalitatea de plata nu este disponibila pentru acest card."));
        // The three steps run again here, so an order that skipped validateStep is still checked
        // in full.
        for (JSONArray part : new JSONArray[] {vehicle(call), owner(call), startDate(call, new JSONArray())})
            for (int i = 0; i < part.length(); i++) e.put(part.get(i));
        String code = MstdKit.p(call, "voucher");
        int percent = 0;
        // A voucher is only checked when a code is sent and the card was found, so an unknown card
        // gives 402 alone, without 403.
        if (card != null && !code.isEmpty()) {
            Object v = voucher(code, card.getString("id"));
            if (v instanceof String) e.put(MstdKit.err(403, (String) v));
            else percent = (Integer) v;
        }
        if (e.length() > 0) {
            StringBuilder m = new StringBuilder();
            // The reply's message is every error message on its own line.
            for (int i = 0; i < e.length(); i++) m.append(e.getJSONObject(i).getString("message")).append('\n');
            return MstdKit.fail(m.toString().trim(), e);
        }
        boolean sms = pay == 1;
        double base = current(card, sms);
        // The SMS discount is taken from the current SMS price; otherwise the percent of the
        // original price comes off the current price. With price 100, reduced 80 and 10 percent,
        // this gives 80 - 10 = 70; an SMS price of 50 with 20 percent gives 40. A negative result
        // is clamped to 0 below.
        double price = sms ? base * (100 - percent) / 100 : base - MstdKit.dbl(card.getString("price"), 0) * percent / 100;
        // The code is recorded in upper case once the order passes, for every voucher, not only
        // single-use ones.
        if (!code.isEmpty()) synchronized (usedVouchers) { usedVouchers.add(code.toUpperCase()); }
        String id = String.valueOf(nextId.getAndIncrement());
        // start is not null here: an unparsable date would have failed startDate and returned
        // above.
        LocalDate start = MstdKit.date(MstdKit.p(call, "start_date"));
        // The params are copied into a new object along with the computed fields; end_date is 364
        // days after the start for an annual card and 14 for any other.
        orders.put(id, new JSONObject(call.params).put("order_id", id).put("price", MstdKit.money(Math.max(0, price)))
                .put("currency", card.getString("currency")).put("end_date", start.plusDays(annual(card) ? 364 : 14).toString())
                .put("paid", false).put("confirmed", false));
        return Backend.ok(new JSONObject().put("order_id", id).put("price", MstdKit.money(Math.max(0, price))));
    }
}
