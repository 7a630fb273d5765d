/*
 * Stands in for the backend's services/ service: road vignettes (getVignetteCountries, getVignettePrices,
 * searchVignette, saveVignetteSMS), the credit calculator (searchCredit, saveCreditInfo) and the EUR rate
 * (getCurs). Tariffs and products come from data/solleno_vignette.json and data/solleno_credit.json; prices,
 * instalments and the effective annual rate (DAE) are computed from them and the inputs. searchVignette finds
 * only paid vignettes: the card page's report (payVignetteByCard) is a call for tests, as nothing in the app pays.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesArea implements Backend.Area {
    static final ZoneId RO = ZoneId.of("Europe/Bucharest");

    static final class Vignette {
        int id, category, availability;
        String plate, udid, name, email, phone, smsCategory;
        long start, end;
        double price;
        boolean paid;
    }

    private final JSONObject vignettes, credit;
    private final Map<Integer, Vignette> orders = new LinkedHashMap<>();
    private final List<JSONObject> creditRequests = new ArrayList<>();
    private int nextOrder = 5001;

    public ServicesArea() throws Exception {
        vignettes = Backend.dataObject("solleno_vignette.json");
        credit = Backend.dataObject("solleno_credit.json");
    }

    @Override
    public synchronized Object handle(Backend.Call c) throws Exception {
        if (c.method == null) return null;
        switch (c.method) {
            case "getCurs": return Backend.ok(credit.getDouble("curs"));
            case "getVignetteCountries": return Backend.ok(vignettes.getJSONObject("tari"));
            case "getVignettePrices": return vignettePrices(c);
            case "searchVignette": return searchVignette(c);
            case "saveVignetteSMS": return saveVignetteSMS(c);
            case "searchCredit": return searchCredit(c);
            case "saveCreditInfo": return saveCreditInfo(c);
            default: return null;
        }
    }

    // --- vignettes ---

    private JSONObject category(int id) throws Exception {
        JSONArray cats = vignettes.getJSONArray("categorii");
        for (int i = 0; i < cats.length(); i++)
            if (cats.getJSONObject(i).getInt("category") == id) return cats.getJSONObject(i);
        return null;
    }

    private JSONObject duration(int availability) throws Exception {
        JSONArray d = vignettes.getJSONArray("durate");
        for (int i = 0; i < d.length(); i++)
            if (d.getJSONObject(i).getInt("availability") == availability) return d.getJSONObject(i);
        return null;
    }

    /** One price row of a category and duration, in the shape RovinetaUtils and RovinietaConfirm read. */
    private JSONObject priceRow(JSONObject cat, int availability) throws Exception {
        JSONObject d = duration(availability);
        String key = String.valueOf(availability);
        if (d == null || !cat.getJSONObject("tarife").has(key)) return null;
        double eur = cat.getJSONObject("tarife").getDouble(key);
        double ron = round2(eur * credit.getDouble("curs") * (1 + vignettes.getDouble("comisionCardProcent") / 100));
        String sms = cat.getJSONObject("sms").optString(key, "");
        JSONObject r = new JSONObject()
                .put("id", String.valueOf(cat.getInt("category") * 10 + availability))
                .put("availability", key).put("availability_name", d.getString("availability_name"))
                .put("category", String.valueOf(cat.getInt("category")))
                .put("sms", sms.isEmpty() ? 0 : 1)
                .put("days_number", String.valueOf(d.getInt("days_number")))
                .put("months_number", String.valueOf(d.getInt("months_number")))
                .put("chassis", String.valueOf(cat.getInt("chassis")))
                .put("price", ron).put("currency", "RON")
                .put("sms_price", round2(eur + vignettes.getDouble("taxaSmsEur")));
        if (!sms.isEmpty()) r.put("sms_category", sms);
        return r;
    }

    private Object vignettePrices(Backend.Call c) throws Exception {
        JSONObject cat = category(toInt(c.param("arg1")));
        if (cat == null) return Backend.error(104, "Categorie de vehicul necunoscuta.");
        JSONArray rows = new JSONArray();
        JSONArray d = vignettes.getJSONArray("durate");
        for (int i = 0; i < d.length(); i++) {
            JSONObject r = priceRow(cat, d.getJSONObject(i).getInt("availability"));
            if (r != null) rows.put(r);
        }
        return Backend.ok(rows);
    }

    private Object searchVignette(Backend.Call c) throws Exception {
        String plate = plate(c.param("arg1"));
        if (plate == null) return Backend.error(104, "Numar de inmatriculare invalid.");
        long latest = 0;
        for (Vignette v : orders.values()) if (v.paid && v.plate.equals(plate)) latest = Math.max(latest, v.end);
        return Backend.ok(latest == 0 ? "" : String.valueOf(latest));
    }

    private Object saveVignetteSMS(Backend.Call c) throws Exception {
        JSONObject cat = category(toInt(c.param("arg3")));
        int availability = toInt(c.param("arg5"));
        JSONObject row = cat == null ? null : priceRow(cat, availability);
        String plate = plate(c.param("arg6"));
        long start = toLong(c.param("arg4"));
        String problem = null;
        if (blank(c.param("arg1")) || !"1".equals(c.param("arg2"))) problem = "Cerere invalida.";
        else if (row == null) problem = "Categoria sau perioada nu exista.";
        else if (row.getInt("sms") != 1) problem = "Perioada aleasa nu se poate plati prin SMS.";
        else if (start <= 0 || !Instant.ofEpochSecond(start).atZone(RO).toLocalDate().equals(ZonedDateTime.now(RO).toLocalDate()))
            problem = "Plata prin SMS este posibila doar pentru roviniete care incep azi.";
        else if (plate == null) problem = "Numar de inmatriculare invalid.";
        else if (blank(c.param("arg7")) || !AccountArea.validEmail(c.param("arg8")) || !phone(c.param("arg9")))
            problem = "Completeaza numele, e-mailul si telefonul.";
        if (problem != null) {
            c.status = 400;
            return Backend.error(104, problem);
        }
        Vignette v = vignette(plate, cat.getInt("category"), availability, start);
        v.udid = c.param("arg1");
        v.name = c.param("arg7").trim();
        v.email = c.param("arg8").trim();
        v.phone = c.param("arg9").trim();
        v.smsCategory = row.getString("sms_category");
        v.price = row.getDouble("sms_price");
        return Backend.ok(new JSONObject().put("id_comanda", v.id).put("sms_category", v.smsCategory).put("pret", v.price));
    }

    private Vignette vignette(String plate, int category, int availability, long start) throws Exception {
        JSONObject d = duration(availability);
        ZonedDateTime from = Instant.ofEpochSecond(start).atZone(RO).toLocalDate().atStartOfDay(RO);
        ZonedDateTime to = from.plusDays(d.getInt("days_number")).plusMonths(d.getInt("months_number"));
        Vignette v = new Vignette();
        v.id = nextOrder++;
        v.plate = plate;
        v.category = category;
        v.availability = availability;
        v.start = from.toEpochSecond();
        v.end = to.toEpochSecond() - 1;
        orders.put(v.id, v);
        return v;
    }

    /** The card page (its nr_inmatriculare, id_perioada, data_start) reports a paid vignette; returns its id. */
    public synchronized int payVignetteByCard(String plate, int idPerioada, long dataStart) throws Exception {
        JSONObject cat = category(idPerioada / 10);
        JSONObject row = cat == null ? null : priceRow(cat, idPerioada % 10);
        if (row == null || plate(plate) == null) throw new IllegalArgumentException("no such vignette");
        Vignette v = vignette(plate(plate), idPerioada / 10, idPerioada % 10, dataStart);
        v.price = row.getDouble("price");
        v.paid = true;
        return v.id;
    }

    // --- credit calculator ---

    private Object searchCredit(Backend.Call c) throws Exception {
        int type = toInt(c.param("arg1")), leasingType = toInt(c.param("arg2")), advance = toInt(c.param("arg4"));
        int years = toInt(c.param("arg5"));
        double value = toDouble(c.param("arg3"));
        if (type < 1 || type > 3 || !(value > 0) || years < 1 || years > 10 || advance < 0 || advance > 90)
            return Backend.error(104, "Criterii invalide.");
        if (type == 2) advance = 0; // personal loans have no down payment
        double financed = value * (100 - advance) / 100.0;
        List<double[]> found = new ArrayList<>();
        List<JSONObject> products = new ArrayList<>();
        JSONArray all = credit.getJSONArray("produse");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("tip") != type || financed < p.getDouble("minSuma") || financed > p.getDouble("maxSuma")
                    || advance < p.getInt("minAvans") || years > p.getInt("maxAni")) continue;
            if (type == 3 && !contains(p.optJSONArray("leasing"), leasingType)) continue;
            double[] q = quote(financed, years * 12, p.getDouble("dobanda"), p.getDouble("comisionAnaliza"), p.getDouble("comisionLunar"));
            found.add(q);
            products.add(p);
        }
        Integer[] order = new Integer[found.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Double.compare(found.get(a)[0], found.get(b)[0]));
        JSONArray out = new JSONArray();
        for (int i : order) {
            JSONObject p = products.get(i);
            out.put(new JSONObject().put("banca", p.getString("banca")).put("titlu", p.getString("titlu"))
                    .put("dobanda", fmt(p.getDouble("dobanda"))).put("dae", fmt(found.get(i)[1]))
                    .put("rata", fmt(found.get(i)[0])).put("logo", p.getString("logo")).put("link", p.getString("link")));
        }
        return Backend.ok(out);
    }

    /** Monthly instalment (annuity plus monthly fee) and the DAE in percent, from the cash flows. */
    static double[] quote(double financed, int months, double rate, double upfrontPct, double monthlyFee) {
        double r = rate / 1200.0;
        double annuity = r == 0 ? financed / months : financed * r / (1 - Math.pow(1 + r, -months));
        double payment = annuity + monthlyFee;
        double received = financed * (1 - upfrontPct / 100.0);
        // monthly rate i at which the payments are worth what the borrower actually received
        double lo = 0, hi = 1;
        for (int k = 0; k < 200; k++) {
            double i = (lo + hi) / 2, pv = 0;
            for (int m = 1; m <= months; m++) pv += payment / Math.pow(1 + i, m);
            if (pv > received) lo = i; else hi = i;
        }
        double dae = (Math.pow(1 + (lo + hi) / 2, 12) - 1) * 100;
        return new double[] {round2(payment), round2(dae)};
    }

    private Object saveCreditInfo(Backend.Call c) throws Exception {
        int type = toInt(c.param("arg1"));
        boolean needsAdvance = type == 1 || type == 3;
        String problem = null;
        if (type < 1 || type > 3 || !(toDouble(c.param("arg2")) > 0) || toInt(c.param("arg4")) < 1) problem = "Criterii invalide.";
        else if (needsAdvance == (c.param("arg3") == null) || (needsAdvance && toInt(c.param("arg3")) < 0)) problem = "Avansul lipseste sau este in plus.";
        else if (!knownLinks(c.param("arg5"))) problem = "Ofertele alese nu exista.";
        else if (c.param("arg6") == null || !c.param("arg6").matches("[01](\\|[01])*")) problem = "Raspunsurile lipsesc.";
        else if (blank(c.param("arg7")) || blank(c.param("arg8")) || !phone(c.param("arg9"))
                || !AccountArea.validEmail(c.param("arg10")) || blank(c.param("arg11")) || blank(c.param("arg12")))
            problem = "Completeaza datele de contact.";
        if (problem != null) {
            c.status = 400;
            return Backend.error(104, problem);
        }
        JSONObject req = new JSONObject().put("id", creditRequests.size() + 1);
        for (int i = 1; i <= 12; i++) if (c.param("arg" + i) != null) req.put("arg" + i, c.param("arg" + i));
        creditRequests.add(req);
        return Backend.ok(new JSONObject().put("id", req.getInt("id")));
    }

    /** The contact requests saved so far, for tests. */
    public synchronized List<JSONObject> creditRequests() {
        return new ArrayList<>(creditRequests);
    }

    private boolean knownLinks(String links) throws Exception {
        if (blank(links)) return false;
        JSONArray all = credit.getJSONArray("produse");
        for (String link : links.split("\\|")) {
            boolean found = false;
            for (int i = 0; i < all.length(); i++) found |= all.getJSONObject(i).getString("link").equals(link);
            if (!found) return false;
        }
        return true;
    }

    // --- helpers ---

    /** A plate without spaces, upper-cased, or null when it is not one. */
    static String plate(String s) {
        if (s == null) return null;
        String p = s.replace(" ", "").replace("-", "").toUpperCase(java.util.Locale.ROOT);
        return p.matches("[A-Z0-9]{4,10}") && p.matches(".*[A-Z].*") && p.matches(".*[0-9].*") ? p : null;
    }

    static boolean phone(String s) {
        return s != null && s.replace(" ", "").matches("\\+?[0-9]{9,13}");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(JSONArray a, int v) throws Exception {
        for (int i = 0; a != null && i < a.length(); i++) if (a.getInt(i) == v) return true;
        return false;
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String fmt(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
