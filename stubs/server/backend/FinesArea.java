/*
 * Stands in for the pay-fine web service (WS_BASE_URL + "fines/"): the nomenclator (counties with
 * their institutions, fine categories, holidays, amount limits, commission), the fine request
 * (payFine, checked field by field with the codes 301..313 the form marks), terms acceptance,
 * institution look-up and the order data shown after payment. The payment page is a billing
 * service this server does not run.
 */
package backend;

import java.math.BigInteger;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class FinesArea implements Backend.Area {

    private final Map<Integer, JSONObject> fines = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);

    @Override
    public Object handle(Backend.Call call) throws Exception {
        if (call.method == null) return null;
        switch (call.method) {
            case "nomenclator": return Backend.ok(nomenclator());
            case "payFine": return payFine(call);
            case "saveTerms": return saveTerms(call);
            case "getFineData": return fineData(call);
            case "getInstitutionData": return institutionData(call);
            default: return null;
        }
    }

    /** A fine request as kept: what the app sent plus amount, commission, total, terms and paid. */
    public JSONObject fine(int fineId) {
        return fines.get(fineId);
    }

    static JSONObject settings() throws Exception {
        return MstdKit.data("mstd_fines.json");
    }

    private JSONObject nomenclator() throws Exception {
        JSONObject s = settings();
        JSONArray districts = new JSONArray(), counties = MstdKit.counties();
        for (int i = 0; i < counties.length(); i++) {
            JSONObject c = counties.getJSONObject(i);
            JSONArray institutions = new JSONArray(), cities = c.getJSONArray("cities");
            for (int k = 0; k < cities.length(); k++) institutions.put(institution(c, cities.getJSONObject(k)));
            districts.put(new JSONObject().put("id_district", c.getInt("id")).put("district_name", c.getString("name"))
                    .put("district_code", c.getString("code")).put("institutions", institutions));
        }
        return new JSONObject().put("districts", districts).put("categories", s.getJSONArray("categories"))
                .put("holydays", s.getJSONArray("holidays")).put("amount", s.getJSONObject("amount"))
                .put("commision", s.getJSONObject("commission"));
    }

    /** The town hall of a locality: the institution fines there are paid to. */
    static JSONObject institution(JSONObject county, JSONObject city) throws Exception {
        int id = city.getInt("id");
        boolean blocked = false;
        JSONArray b = settings().getJSONArray("blocked");
        for (int i = 0; i < b.length(); i++) blocked |= b.getInt(i) == id;
        String name = city.getString("name");
        return new JSONObject().put("institution_id", id).put("locality", name)
                .put("locality_short", name.replaceAll("[^A-Za-z]", "").substring(0, Math.min(3, name.replaceAll("[^A-Za-z]", "").length())).toUpperCase())
                .put("locality_belongs_to", county.getString("name"))
                .put("iban", iban(county.getInt("id"), id)).put("cui", cui(4300000 + id * 37))
                .put("blocked", blocked ? 1 : 0).put("institution_name", "Primaria " + name);
    }

    /** A fiscal code: the number and its control digit (key 753217532). */
    static String cui(int number) {
        String s = String.format("%09d", number), key = "753217532";
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (s.charAt(i) - '0') * (key.charAt(i) - '0');
        int c = sum * 10 % 11;
        return number + String.valueOf(c == 10 ? 0 : c);
    }

    /** A treasury IBAN of the county's branch with valid check digits. */
    static String iban(int countyId, int cityId) {
        String bban = "TREZ" + String.format("%03d", countyId * 10 + 1) + "21A300530" + String.format("%04d", cityId);
        StringBuilder digits = new StringBuilder();
        for (char ch : (bban + "RO00").toCharArray()) digits.append(Character.isDigit(ch) ? String.valueOf(ch) : String.valueOf(ch - 'A' + 10));
        int check = 98 - new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue();
        return "RO" + String.format("%02d", check) + bban;
    }

    private JSONObject institutionData(Backend.Call call) throws Exception {
        JSONObject county = MstdKit.county(MstdKit.p(call, "district"));
        JSONObject city = county == null ? null : MstdKit.city(county, MstdKit.p(call, "locality"));
        if (city == null) return MstdKit.fail("Localitatea selectata nu a fost gasita.", null);
        if (category(MstdKit.p(call, "fineType")) == null) return MstdKit.fail("Tipul de amenda nu este valid.", null);
        return Backend.ok(institution(county, city));
    }

    private static JSONObject category(String id) throws Exception {
        JSONArray cats = settings().getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++)
            if (String.valueOf(cats.getJSONObject(i).getInt("id_category")).equals(id)) return cats.getJSONObject(i);
        return null;
    }

    private JSONObject payFine(Backend.Call call) throws Exception {
        JSONObject s = settings();
        JSONArray errors = new JSONArray();
        LocalDate today = MstdKit.today();
        if (MstdKit.p(call, "name").length() < 5) errors.put(MstdKit.err(301, "Numele este incomplet."));
        if (!MstdKit.cnp(MstdKit.p(call, "cnp"))) errors.put(MstdKit.err(302, "CNP-ul nu este valid."));
        if (MstdKit.p(call, "address").length() < 10) errors.put(MstdKit.err(303, "Adresa este incompleta."));
        if (!MstdKit.email(MstdKit.p(call, "email"))) errors.put(MstdKit.err(304, "Adresa de e-mail nu este valida."));
        if (!MstdKit.phone(MstdKit.p(call, "phone"))) errors.put(MstdKit.err(305, "Numarul de telefon nu este valid."));
        if (MstdKit.p(call, "batch").isEmpty()) errors.put(MstdKit.err(306, "Seria procesului-verbal lipseste."));
        if (MstdKit.p(call, "serial").length() < 5) errors.put(MstdKit.err(307, "Numarul procesului-verbal este incomplet."));
        LocalDate issued = MstdKit.date(MstdKit.p(call, "release-date")), seen = MstdKit.date(MstdKit.p(call, "notice-date"));
        if (issued == null || issued.isAfter(today)) errors.put(MstdKit.err(308, "Data emiterii procesului-verbal nu este valida."));
        if (seen == null || seen.isAfter(today) || (issued != null && seen.isBefore(issued)))
            errors.put(MstdKit.err(309, "Data primirii procesului-verbal nu este valida."));
        double amount = MstdKit.dbl(MstdKit.p(call, "reduced-amount"), -1);
        JSONObject limits = s.getJSONObject("amount");
        if (amount < limits.getInt("minAmount") || amount > limits.getInt("maxAmount"))
            errors.put(MstdKit.err(310, "Suma trebuie sa fie intre " + limits.getInt("minAmount") + " si " + limits.getInt("maxAmount") + " lei."));
        JSONObject county = MstdKit.county(MstdKit.p(call, "district-id"));
        if (county == null) errors.put(MstdKit.err(311, "Judetul nu este selectat."));
        JSONObject city = county == null ? null : MstdKit.city(county, MstdKit.p(call, "institution-id"));
        JSONObject inst = city == null ? null : institution(county, city);
        if (county != null && inst == null) errors.put(MstdKit.err(312, "Localitatea nu este selectata."));
        if (inst != null && inst.getInt("blocked") == 1)
            errors.put(MstdKit.err(312, "Momentan nu se pot plati amenzi catre " + inst.getString("institution_name") + "."));
        if (category(MstdKit.p(call, "fine-type")) == null) errors.put(MstdKit.err(313, "Tipul de amenda nu este valid."));
        if (errors.length() > 0) return MstdKit.fail("Datele introduse nu sunt corecte.", new JSONObject().put("fines", errors));

        int id = nextId.getAndIncrement();
        double commission = Math.round(amount * s.getJSONObject("commission").getInt("value")) / 100.0;
        JSONObject fine = new JSONObject(call.params).put("id", id).put("amount", MstdKit.money(amount))
                .put("commission", MstdKit.money(commission)).put("total", MstdKit.money(amount + commission))
                .put("terms", false).put("paid", false);
        fines.put(id, fine);
        JSONObject data = new JSONObject().put("id", id);
        int limit = s.getInt("reduced_payment_working_days");
        if (workingDaysSince(seen, today) > limit)
            data.put("popup-msg", String.format(s.getString("popup_text"), limit, MstdKit.money(amount)));
        return Backend.ok(data);
    }

    /** Working days after a day up to today (weekends and the holidays of the nomenclator left out). */
    static int workingDaysSince(LocalDate from, LocalDate today) throws Exception {
        String holidays = settings().getJSONArray("holidays").toString();
        int n = 0;
        for (LocalDate d = from.plusDays(1); !d.isAfter(today); d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY && !holidays.contains("\"" + d + "\"")) n++;
        return n;
    }

    private JSONObject saveTerms(Backend.Call call) throws Exception {
        JSONObject f = fines.get(MstdKit.num(MstdKit.p(call, "fine-id"), -1));
        if (f == null) return MstdKit.fail("Cererea de plata nu a fost gasita.", null);
        f.put("terms", true);
        return Backend.ok(new JSONObject().put("id", f.getInt("id")));
    }

    private JSONObject fineData(Backend.Call call) throws Exception {
        JSONObject f = fines.get(MstdKit.num(MstdKit.p(call, "fineId"), -1));
        if (f == null) return MstdKit.fail("Cererea de plata nu a fost gasita.", null);
        if (!f.getBoolean("paid")) return MstdKit.fail("Plata amenzii nu a fost confirmata.", null);
        return Backend.ok(new JSONObject().put("order_id", String.format("AM%06d", f.getInt("id")))
                .put("payment_response", f.getString("payment_response")).put("amount", f.getString("amount"))
                .put("commission", f.getString("commission")).put("total", f.getString("total")));
    }
}
