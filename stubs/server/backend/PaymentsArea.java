/*
 * Stands in for the backend's payments/ service: compulsory motor insurance (RCA). Catalogue calls
 * (getTipUtilizare, getDistricts, getCities, getLeasingCompanies, getAutoCategories, getAutoBrands,
 * getAutoModels, getInsurers) read data/solleno_rca.json. getOfferSingle prices one insurer's offer from the
 * inputs: the category's base premium for its rating value (engine cc, kW, seats or weight), times factors for
 * the owner's age (from the CNP) and licence years, or company ownership, the county, leasing, vehicle age,
 * bonus-malus class, usage, the insurer's own tariff and the duration; personal discounts give DiscountedPrice.
 * Each offer gets a new Offert_id; getOrder opens an order on it and saveRCAData completes it (the price must be
 * the offer's). The card page is another host, which this server does not run.
 */
package backend;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentsArea implements Backend.Area {
    private final JSONObject rca;
    private final Map<String, JSONObject> offers = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private int nextOffer = 880001, nextOrder = 1;

    public PaymentsArea() throws Exception {
        rca = Backend.dataObject("solleno_rca.json");
    }

    @Override
    public synchronized Object handle(Backend.Call c) throws Exception {
        if (c.method == null) return null;
        switch (c.method) {
            case "getTipUtilizare": return Backend.ok(rca.getJSONArray("tipUtilizare"));
            case "getDistricts": return Backend.ok(pick(rca.getJSONArray("judete"), "DistrictName", "DistrictCode"));
            case "getCities": return cities(c);
            case "getLeasingCompanies": return Backend.ok(rca.getJSONArray("leasing"));
            case "getAutoCategories": return Backend.ok(pick(rca.getJSONArray("categorii"), "CategoryName", "CategoryCode"));
            case "getInsurers": return Backend.ok(pick(rca.getJSONArray("asiguratori"), "InsurerName", "InsurerCode", "Logo"));
            case "getAutoBrands": return brands(c);
            case "getAutoModels": return models(c);
            case "getOfferSingle": return offer(c);
            case "getOrder": return order(c);
            case "saveRCAData": return saveRCAData(c);
            default: return null;
        }
    }

    private static JSONArray pick(JSONArray from, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < from.length(); i++) {
            JSONObject o = new JSONObject();
            for (String k : keys) o.put(k, from.getJSONObject(i).get(k));
            out.put(o);
        }
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; value != null && i < a.length(); i++)
            if (String.valueOf(a.getJSONObject(i).get(key)).equals(value.trim())) return a.getJSONObject(i);
        return null;
    }

    private Object cities(Backend.Call c) throws Exception {
        JSONObject district = find(rca.getJSONArray("judete"), "DistrictCode", c.param("district"));
        if (district == null) return Backend.error(104, "Judet necunoscut.");
        JSONArray list = new JSONArray(), orase = district.getJSONArray("orase");
        for (int i = 0; i < orase.length(); i++)
            list.put(new JSONObject().put("CityName", orase.getJSONArray(i).getString(1)).put("CityCode", orase.getJSONArray(i).getInt(0)));
        return Backend.ok(new JSONArray().put(list));
    }

    private Object brands(Backend.Call c) throws Exception {
        JSONObject brands = rca.getJSONObject("marci").optJSONObject(String.valueOf(c.param("category")).trim());
        if (brands == null) return Backend.error(104, "Categorie necunoscuta.");
        JSONArray out = new JSONArray();
        for (Iterator<String> k = brands.keys(); k.hasNext(); ) out.put(new JSONObject().put("BrandName", k.next()));
        return Backend.ok(out);
    }

    private Object models(Backend.Call c) throws Exception {
        JSONObject brands = rca.getJSONObject("marci").optJSONObject(String.valueOf(c.param("category")).trim());
        JSONArray models = brands == null || c.param("brand") == null ? null : brands.optJSONArray(c.param("brand"));
        if (models == null) return Backend.error(104, "Marca necunoscuta pentru aceasta categorie.");
        JSONArray out = new JSONArray();
        // the app reads model names under the key BrandName
        for (int i = 0; i < models.length(); i++) out.put(new JSONObject().put("BrandName", models.getString(i)));
        return Backend.ok(out);
    }

    // --- offers ---

    /** Thrown for input the offer cannot be priced from; its message is the reply's. */
    static final class Refused extends Exception {
        Refused(String m) { super(m); }
    }

    private Object offer(Backend.Call c) throws Exception {
        JSONObject insurer = find(rca.getJSONArray("asiguratori"), "InsurerCode", c.param("InsurerCode"));
        if (insurer == null) return Backend.error(104, "Asigurator necunoscut.");
        double[] price;
        try {
            price = premium(c.params, insurer);
        } catch (Refused e) {
            return Backend.error(104, e.getMessage());
        }
        JSONArray data1 = new JSONArray();
        if (price != null) {
            String id = String.valueOf(nextOffer++);
            JSONObject saved = new JSONObject(c.params).put("Offert_id", id).put("Price", (long) price[0])
                    .put("DiscountedPrice", (long) price[1]).put("payable", (long) (price[1] > 0 ? price[1] : price[0]));
            offers.put(id, saved);
            data1.put(new JSONObject().put("Offert_id", id).put("Price", String.valueOf((long) price[0]))
                    .put("DiscountedPrice", String.valueOf((long) price[1])).put("Logo", insurer.getString("Logo")));
        }
        // an insurer that does not cover the category answers with no offer
        return new JSONObject().put("response", new JSONObject().put("status", "ok").put("data1", data1));
    }

    /** {price, discounted price or 0} in whole RON, or null when the insurer does not cover the category. */
    double[] premium(Map<String, String> p, JSONObject insurer) throws Exception {
        JSONObject cat = find(rca.getJSONArray("categorii"), "CategoryCode", p.get("category_id"));
        if (cat == null) throw new Refused("Categorie de vehicul necunoscuta.");
        if (!insurer.getJSONObject("factori").has(String.valueOf(cat.getInt("CategoryCode")))) return null;
        double rating = number(p.get(cat.getString("by")), "Completeaza datele tehnice ale vehiculului.");
        if (rating <= 0) throw new Refused("Completeaza datele tehnice ale vehiculului.");
        String vin = p.get("chassisNr") == null ? "" : p.get("chassisNr").trim().toUpperCase(java.util.Locale.ROOT);
        if (!vin.matches("[A-HJ-NP-Z0-9]{17}")) throw new Refused("Seria de sasiu trebuie sa aiba 17 caractere, fara O si I.");
        double premium = 0;
        JSONArray bands = cat.getJSONArray("bands");
        for (int i = bands.length() - 1; i >= 0; i--)
            if (rating <= bands.getJSONArray(i).getDouble(0)) premium = bands.getJSONArray(i).getDouble(1);
        if (premium == 0) throw new Refused("Vehiculul nu se incadreaza in tarife.");

        LocalDate start = date(p.get("insuranceStartDate"), "Data de inceput invalida.");
        if (start.isBefore(LocalDate.now(ServicesArea.RO))) throw new Refused("Data de inceput nu poate fi in trecut.");
        String owner = p.get("type") == null ? "" : p.get("type").trim();
        if ("PF".equals(owner)) {
            LocalDate birth = birthFromCnp(p.get("cnpOrCui"));
            if (birth == null) throw new Refused("CNP invalid.");
            int age = Period.between(birth, start).getYears();
            if (age < 18) throw new Refused("Proprietarul trebuie sa aiba cel putin 18 ani.");
            premium *= band(rca.getJSONArray("varstaFactor"), age);
            if (p.get("firstDrivingLicenceDate") != null && !p.get("firstDrivingLicenceDate").trim().isEmpty()) {
                LocalDate licence = date(p.get("firstDrivingLicenceDate"), "Data permisului invalida.");
                if (licence.isAfter(start) || licence.isBefore(birth.plusYears(16))) throw new Refused("Data permisului invalida.");
                premium *= band(rca.getJSONArray("vechimePermisFactor"), Period.between(licence, start).getYears());
            }
        } else if ("PJ".equals(owner)) {
            if (!validCui(p.get("cnpOrCui"))) throw new Refused("CUI invalid.");
            premium *= rca.getDouble("persoanaJuridicaFactor");
        } else {
            throw new Refused("Tipul proprietarului lipseste.");
        }
        if (find(rca.getJSONArray("judete"), "DistrictCode", p.get("district_id")) == null) throw new Refused("Judet necunoscut.");
        premium *= rca.getJSONObject("judetFactor").optDouble(p.get("district_id").trim(), 1.0);
        if ("TRUE".equalsIgnoreCase(p.get("isLeasing"))) premium *= rca.getDouble("leasingFactor");
        int year = (int) number(p.get("productionYear"), "Anul fabricatiei lipseste.");
        if (year < 1900 || year > start.getYear()) throw new Refused("Anul fabricatiei invalid.");
        if (start.getYear() - year > rca.getInt("vehiculVechiAni")) premium *= rca.getDouble("vehiculVechiFactor");
        String bm = p.get("previousBMclass") == null || p.get("previousBMclass").isEmpty() ? "B0" : p.get("previousBMclass");
        if (!rca.getJSONObject("bonusMalus").has(bm)) throw new Refused("Clasa bonus-malus necunoscuta.");
        premium *= rca.getJSONObject("bonusMalus").getDouble(bm);
        String usage = p.get("activityDomain") == null ? "personal" : p.get("activityDomain");
        if (!rca.getJSONObject("utilizareFactor").has(usage)) throw new Refused("Tip de utilizare necunoscut.");
        premium *= rca.getJSONObject("utilizareFactor").getDouble(usage);
        premium *= insurer.getJSONObject("factori").getDouble(String.valueOf(cat.getInt("CategoryCode")));
        String months = p.get("periodInMonths") == null ? "" : p.get("periodInMonths").trim();
        if (months.equals("6")) premium *= rca.getDouble("sase_luni");
        else if (!months.equals("12")) throw new Refused("Perioada poate fi de 6 sau 12 luni.");

        double price = Math.round(premium), discount = 0;
        if ("PF".equals(owner)) {
            JSONObject r = rca.getJSONObject("reduceri");
            for (String flag : new String[] {"publicServant", "retired", "unemployed", "oneChild", "moreChildren"})
                if ("TRUE".equalsIgnoreCase(p.get(flag))) discount += r.getDouble(flag);
            discount = Math.min(discount, r.getDouble("max"));
        }
        return new double[] {price, discount > 0 ? Math.round(price * (1 - discount)) : 0};
    }

    // --- orders ---

    private Object order(Backend.Call c) throws Exception {
        JSONObject offer = offers.get(c.param("offert_id"));
        if (offer == null) return Backend.error(105, "Oferta nu exista sau a expirat.");
        if (!offer.getString("InsurerCode").equals(c.param("insurerCode"))) return Backend.error(104, "Asiguratorul nu corespunde ofertei.");
        for (String k : new String[] {"lastname", "cnpOrCui", "phone", "street", "streetNo", "shipping_street", "shipping_phone"})
            if (ServicesArea.blank(c.param(k))) return Backend.error(104, "Completeaza " + k + ".");
        if (!AccountArea.validEmail(c.param("email"))) return Backend.error(104, "Adresa de e-mail invalida.");
        JSONObject order = orders.get(offer.getString("Offert_id"));
        if (order == null) {
            order = new JSONObject().put("id_comanda", nextOrder++).put("paid", false);
            orders.put(offer.getString("Offert_id"), order);
        }
        for (Map.Entry<String, String> e : c.params.entrySet()) if (!e.getKey().equals("method")) order.put(e.getKey(), e.getValue());
        order.put("price", offer.getLong("payable")).put("status", "comandata");
        return Backend.ok(new JSONObject().put("id_comanda", order.getInt("id_comanda")).put("price", offer.getLong("payable")));
    }

    private Object saveRCAData(Backend.Call c) throws Exception {
        JSONObject order = orders.get(c.param("offert_id"));
        if (order == null) return Backend.error(105, "Nu exista o comanda pentru aceasta oferta.");
        JSONObject offer = offers.get(c.param("offert_id"));
        if (!offer.getString("InsurerCode").equals(c.param("insurerCode"))) return Backend.error(104, "Asiguratorul nu corespunde ofertei.");
        double price = ServicesArea.toDouble(c.param("price"));
        if (price != offer.getLong("payable")) return Backend.error(104, "Pretul nu corespunde ofertei.");
        String pay = c.param("payment_type") == null ? "" : c.param("payment_type");
        if (!pay.equals("card") && !pay.equals("ramburs")) return Backend.error(104, "Modalitate de plata necunoscuta.");
        for (Map.Entry<String, String> e : c.params.entrySet()) if (!e.getKey().equals("method")) order.put(e.getKey(), e.getValue());
        order.put("status", "salvata");
        return Backend.ok(new JSONObject().put("id_comanda", order.getInt("id_comanda")).put("status", "neplatita"));
    }

    /** A copy of the order opened on an offer, or null; for tests. */
    public synchronized JSONObject order(String offertId) throws Exception {
        JSONObject o = orders.get(offertId);
        return o == null ? null : new JSONObject(o.toString());
    }

    // --- helpers ---

    private static double band(JSONArray bands, double value) throws Exception {
        for (int i = 0; i < bands.length(); i++)
            if (value < bands.getJSONArray(i).getDouble(0)) return bands.getJSONArray(i).getDouble(1);
        return 1.0;
    }

    private static double number(String s, String message) throws Refused {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            throw new Refused(message);
        }
    }

    private static LocalDate date(String s, String message) throws Refused {
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Refused(message);
        }
    }

    /** The birth date a valid CNP holds, or null. */
    static LocalDate birthFromCnp(String cnp) {
        if (cnp == null || !cnp.matches("[1-9][0-9]{12}")) return null;
        String key = "279146358279";
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (cnp.charAt(i) - '0') * (key.charAt(i) - '0');
        int control = sum % 11 == 10 ? 1 : sum % 11;
        if (control != cnp.charAt(12) - '0') return null;
        int s = cnp.charAt(0) - '0';
        int century = s <= 2 ? 1900 : s <= 4 ? 1800 : s <= 6 ? 2000 : 1900;
        try {
            return LocalDate.of(century + Integer.parseInt(cnp.substring(1, 3)), Integer.parseInt(cnp.substring(3, 5)),
                    Integer.parseInt(cnp.substring(5, 7)));
        } catch (Exception e) {
            return null;
        }
    }

    /** A fiscal code (CUI), with or without the RO prefix, whose control digit is right. */
    static boolean validCui(String cui) {
        if (cui == null) return false;
        String d = cui.trim().toUpperCase(java.util.Locale.ROOT);
        if (d.startsWith("RO")) d = d.substring(2).trim();
        if (!d.matches("[0-9]{2,10}")) return false;
        String body = "0".repeat(10 - d.length()) + d.substring(0, d.length() - 1), key = "753217532";
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (body.charAt(i) - '0') * (key.charAt(i) - '0');
        int control = sum * 10 % 11 == 10 ? 0 : sum * 10 % 11;
        return control == d.charAt(d.length() - 1) - '0';
    }
}
