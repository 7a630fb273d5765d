/*
 * Stands in for the vehicle-evaluation web service (WS_BASE_URL + "vezicatface/"): the
 * nomenclator, the catalogue manufacturer > model > year > engine > body > equipment of
 * data/mstd_evaluation.json, the evaluation order (saveData, a new id, kept unpaid), the evaluation
 * itself (getPrices), computed from what the app sends, the options list and the e-mailing of a
 * result. Images (car, samples, arguments) are solid colour placeholders served from img/.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each call by its method name, reading the catalogue from mstd_evaluation.json anew on
 * every call, except that paths under vezicatface/img/ ending in .png are answered as images
 * before the method is looked at, and an unknown or missing method gives null. The catalogue
 * lookups form a chain: each step after getModel finds the model again by model-id together with
 * generation-id and checks the choice made one step earlier (year, engine, chassis) before listing
 * the next level. validateData and saveData both check the camelCase inputs and report every error
 * found, but only saveData stores an order in the in-memory map, under an id counted up from 4001.
 * getPrices and sendMail work only on an id that saveData has returned: getPrices checks the
 * hyphenated inputs again, prices them with evaluate and appends the result to that order, and
 * sendMail appends the mail to the order's list without sending it. evaluationsOf reads the orders
 * back by e-mail address, ignoring case.
 */
public class VeziCatFaceArea implements Backend.Area {

    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(4001);

    @Override
    public Object handle(Backend.Call call) throws Exception {
        if (call.path.startsWith("vezicatface/img/") && call.path.endsWith(".png")) return MstdKit.image(call, call.path, 240);
        if (call.method == null) return null;
        JSONObject c = catalogue();
        switch (call.method) {
            case "nomenclator": return Backend.ok(nomenclator(call));
            case "getManufacturers": {
                JSONArray out = new JSONArray(), all = c.getJSONArray("manufacturers");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = all.getJSONObject(i);
                    out.put(new JSONObject().put("manufacturer_id", m.getString("id")).put("manufacturer_name", m.getString("name")).put("manufacturer_slug", m.getString("slug")));
                }
                return Backend.ok(out);
            }
            case "getModel": {
                JSONObject m = byKey(c.getJSONArray("manufacturers"), "id", MstdKit.p(call, "manufacturer-id"));
                if (m == null) return MstdKit.fail("Marca nu a fost gasita.", null);
                JSONArray out = new JSONArray(), models = m.getJSONArray("models");
                for (int i = 0; i < models.length(); i++) {
                    JSONObject g = models.getJSONObject(i);
                    out.put(new JSONObject().put("model_id", g.getString("model_id")).put("generation_id", g.getString("generation_id")).put("generation_name", g.getString("generation_name")));
                }
                return Backend.ok(out);
            }
            case "getYears": {
                JSONObject g = model(MstdKit.p(call, "model-id"), MstdKit.p(call, "generation-id"));
                if (g == null) return MstdKit.fail("Modelul nu a fost gasit.", null);
                JSONArray out = new JSONArray(), y = g.getJSONArray("years");
                for (int year = y.getInt(1); year >= y.getInt(0); year--) out.put(String.valueOf(year));
                return Backend.ok(out);
            }
            case "getEngine": {
                JSONObject g = model(MstdKit.p(call, "model-id"), MstdKit.p(call, "generation-id"));
                if (g == null || !inYears(g, MstdKit.p(call, "year"))) return MstdKit.fail("Modelul nu a fost fabricat in acest an.", null);
                JSONArray out = new JSONArray(), engines = g.getJSONArray("engines");
                for (int i = 0; i < engines.length(); i++) {
                    JSONObject e = engines.getJSONObject(i);
                    out.put(new JSONObject().put("engine_ids", e.getJSONArray("ids")).put("engine_fuel", e.getString("fuel")).put("engine_title", e.getString("title")));
                }
                return Backend.ok(out);
            }
            case "getChassis": {
                JSONObject g = model(MstdKit.p(call, "model-id"), MstdKit.p(call, "generation-id"));
                if (g == null || engine(g, MstdKit.p(call, "eng"), MstdKit.p(call, "fuel")) == null) return MstdKit.fail("Motorizarea nu a fost gasita.", null);
                JSONArray out = new JSONArray(), ch = g.getJSONArray("chassis");
                for (int i = 0; i < ch.length(); i++) out.put(new JSONObject().put("chassis_id", ch.getJSONObject(i).getString("id")).put("chassis_title", ch.getJSONObject(i).getString("title")));
                return Backend.ok(out);
            }
            case "getEquipment": {
                JSONObject g = model(MstdKit.p(call, "model-id"), MstdKit.p(call, "generation-id"));
                if (g == null || byKey(g.getJSONArray("chassis"), "id", MstdKit.p(call, "chassis-id")) == null) return MstdKit.fail("Caroseria nu a fost gasita.", null);
                JSONArray out = new JSONArray(), eq = g.getJSONArray("equipment");
                for (int i = 0; i < eq.length(); i++) out.put(new JSONObject().put("equipment_id", eq.getJSONObject(i).getString("id")).put("equipment_version", eq.getJSONObject(i).getString("version")));
                return Backend.ok(out);
            }
            case "getOptions": {
                JSONArray out = new JSONArray(), o = c.getJSONArray("options");
                for (int i = 0; i < o.length(); i++) out.put(new JSONObject().put("key", o.getJSONObject(i).getString("key")).put("label", o.getJSONObject(i).getString("label")));
                return Backend.ok(out);
            }
            case "validateData":
            case "saveData": return saveData(call, call.method.equals("saveData"));
            case "getPrices": return prices(call);
            case "sendMail": {
                JSONObject o = orders.get(MstdKit.p(call, "evalId"));
                String type = MstdKit.p(call, "fileType");
                if (o == null) return MstdKit.fail("Evaluarea nu a fost gasita.", null);
                if (!MstdKit.email(MstdKit.p(call, "userEmail"))) return MstdKit.fail("Adresa de e-mail nu este valida.", null);
                if (!type.equals("pdf") && !type.equals("png")) return MstdKit.fail("Formatul fisierului nu este cunoscut.", null);
                o.getJSONArray("mails").put(new JSONObject().put("to", MstdKit.p(call, "userEmail")).put("type", type).put("data", MstdKit.p(call, "data")));
                return new JSONObject().put("response", new JSONObject().put("status", "ok").put("message", "Evaluarea a fost trimisa pe adresa " + MstdKit.p(call, "userEmail") + "."));
            }
            default: return null;
        }
    }

    /** The evaluation orders of an e-mail address (each with its priced results and mails). */
    public List<JSONObject> evaluationsOf(String email) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders.values()) if (o.getString("email").equalsIgnoreCase(email)) out.add(o);
        return out;
    }

    private static JSONObject catalogue() throws Exception {
        return MstdKit.data("mstd_evaluation.json");
    }

    private static JSONObject byKey(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        return null;
    }

    private static JSONObject model(String modelId, String generationId) throws Exception {
        JSONArray ms = catalogue().getJSONArray("manufacturers");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject g = byKey(ms.getJSONObject(i).getJSONArray("models"), "model_id", modelId);
            if (g != null && g.getString("generation_id").equals(generationId)) return g;
        }
        return null;
    }

    private static boolean inYears(JSONObject g, String year) throws Exception {
        int y = MstdKit.num(year, 0);
        return y >= g.getJSONArray("years").getInt(0) && y <= g.getJSONArray("years").getInt(1);
    }

    private static JSONObject engine(JSONObject g, String title, String fuel) throws Exception {
        JSONObject e = byKey(g.getJSONArray("engines"), "title", title);
        return e != null && (fuel.isEmpty() || e.getString("fuel").equals(fuel)) ? e : null;
    }

    private static JSONObject nomenclator(Backend.Call call) throws Exception {
        JSONObject c = catalogue();
        JSONArray samples = new JSONArray(), counties = new JSONArray(), all = MstdKit.counties();
        for (int i = 1; i <= c.getInt("samples"); i++) samples.put(call.base + "vezicatface/img/sample_" + i + ".png");
        for (int i = 0; i < all.length(); i++) counties.put(all.getJSONObject(i).getString("name"));
        JSONObject out = new JSONObject().put("texts", c.getJSONObject("texts")).put("payment_type", c.getJSONArray("payment_type"))
                .put("model", new JSONObject().put("android", samples)).put("county", counties);
        for (String k : new String[] {"yearly_mileage", "age_range", "city_percentage", "how_many_years", "service", "parts"}) out.put(k, c.get(k));
        return out;
    }

    /** The inputs of an evaluation, by their camelCase (saveData) or hyphenated (getPrices) names. */
    private static JSONObject inputs(Backend.Call call, boolean hyphen) throws Exception {
        String[][] names = {{"manufacturerId", "manufacturer-id"}, {"modelId", "model-id"}, {"generationId", "generation-id"}, {"year", "year"},
                {"month", "month"}, {"engineTitle", "engine-title"}, {"engineFuel", "engine-fuel"}, {"mileage", "mileage"},
                {"yearlyMileage", "yearly-mileage"}, {"cityPercentage", "city-percentage"}, {"howManyYears", "how-many-years"},
                {"service", "service"}, {"parts", "parts"}, {"chassisId", "chassis-id"}, {"equipmentId", "equipment-id"},
                {"ageRange", "age-range"}, {"county", "county"}, {"email", "email"}, {"phone", "phone"}};
        JSONObject in = new JSONObject();
        for (String[] n : names) in.put(n[0], MstdKit.p(call, n[hyphen ? 1 : 0]));
        JSONObject options = new JSONObject();
        for (Map.Entry<String, String> e : call.params.entrySet())
            if (e.getKey().startsWith("options[") && e.getKey().endsWith("]")) options.put(e.getKey().substring(8, e.getKey().length() - 1), e.getValue());
        return in.put("options", options);
    }

    private static JSONArray check(JSONObject in) throws Exception {
        JSONObject c = catalogue();
        JSONArray e = new JSONArray();
        JSONObject g = model(in.getString("modelId"), in.getString("generationId"));
        if (byKey(c.getJSONArray("manufacturers"), "id", in.getString("manufacturerId")) == null || g == null) {
            e.put(MstdKit.err(701, "Selectati marca si modelul."));
            return e;
        }
        int year = MstdKit.num(in.getString("year"), 0), month = MstdKit.num(in.getString("month"), 0);
        if (!inYears(g, in.getString("year"))) e.put(MstdKit.err(702, "Selectati anul fabricatiei."));
        else if (month < 1 || month > 12 || LocalDate.of(year, month, 1).isAfter(MstdKit.today())) e.put(MstdKit.err(703, "Luna fabricatiei nu este valida."));
        if (engine(g, in.getString("engineTitle"), in.getString("engineFuel")) == null) e.put(MstdKit.err(704, "Selectati motorizarea."));
        if (byKey(g.getJSONArray("chassis"), "id", in.getString("chassisId")) == null) e.put(MstdKit.err(705, "Selectati caroseria."));
        if (byKey(g.getJSONArray("equipment"), "id", in.getString("equipmentId")) == null) e.put(MstdKit.err(706, "Selectati versiunea de echipare."));
        int km = MstdKit.num(in.getString("mileage"), -1);
        if (km < 0 || km > 1000000) e.put(MstdKit.err(707, "Kilometrajul nu este valid."));
        if (MstdKit.num(in.getString("yearlyMileage"), 0) <= 0) e.put(MstdKit.err(708, "Kilometrajul anual nu este valid."));
        String[][] keyed = {{"cityPercentage", "city_percentage"}, {"howManyYears", "how_many_years"}, {"service", "service"}, {"parts", "parts"}, {"ageRange", "age_range"}};
        for (String[] k : keyed) if (!c.getJSONObject(k[1]).has(in.getString(k[0]))) e.put(MstdKit.err(709, "Valoarea aleasa pentru " + k[1].replace('_', ' ') + " nu este valida."));
        if (MstdKit.countyNamed(in.getString("county")) == null) e.put(MstdKit.err(710, "Selectati judetul."));
        if (!MstdKit.email(in.getString("email"))) e.put(MstdKit.err(711, "Adresa de e-mail nu este valida."));
        if (!MstdKit.phone(in.getString("phone"))) e.put(MstdKit.err(712, "Numarul de telefon nu este valid."));
        return e;
    }

    private JSONObject saveData(Backend.Call call, boolean save) throws Exception {
        JSONObject in = inputs(call, false);
        JSONArray e = check(in);
        if (e.length() > 0) return MstdKit.fail("Datele introduse nu sunt corecte.\n", e);
        if (!save) return Backend.ok(new JSONArray());
        String id = String.valueOf(nextId.getAndIncrement());
        orders.put(id, new JSONObject().put("id", id).put("email", in.getString("email")).put("inputs", in)
                .put("paid", false).put("results", new JSONArray()).put("mails", new JSONArray()));
        return Backend.ok(new JSONObject().put("id", id).put("image", call.base + "vezicatface/img/car_" + in.getString("modelId") + ".png"));
    }

    private JSONObject prices(Backend.Call call) throws Exception {
        JSONObject order = orders.get(MstdKit.p(call, "order-id"));
        if (order == null) return MstdKit.fail("Evaluarea nu a fost gasita.", null);
        JSONObject in = inputs(call, true);
        JSONArray e = check(in);
        if (e.length() > 0) return MstdKit.fail("Datele introduse nu sunt corecte.\n", e);
        JSONObject result = evaluate(in, call.base);
        order.getJSONArray("results").put(result);
        return Backend.ok(result);
    }

    private static long round(double v, int step) {
        return Math.round(v / step) * step;
    }

    /** The value of a car of a given age and mileage, from its new price. */
    static double value(double newPrice, double ageYears, double km, double yearlyRate) {
        double kmFactor = Math.max(0.7, Math.min(1.1, 1 - 0.02 * (km - 15000 * ageYears) / 10000));
        return Math.max(0.1 * newPrice, newPrice * Math.pow(yearlyRate, ageYears) * kmFactor);
    }

    /** An evaluation computed from its inputs. */
    static JSONObject evaluate(JSONObject in, String base) throws Exception {
        JSONObject c = catalogue(), f = c.getJSONObject("factors");
        JSONObject g = model(in.getString("modelId"), in.getString("generationId"));
        JSONObject eng = engine(g, in.getString("engineTitle"), in.getString("engineFuel"));
        JSONObject eq = byKey(g.getJSONArray("equipment"), "id", in.getString("equipmentId"));
        JSONObject ch = byKey(g.getJSONArray("chassis"), "id", in.getString("chassisId"));
        JSONObject opts = in.getJSONObject("options"), available = new JSONObject();
        double newPrice = eq.getDouble("price") + eng.getDouble("price") + ch.getDouble("price");
        JSONArray fitted = eq.getJSONArray("options");
        for (int i = 0; i < fitted.length(); i++) {
            String key = fitted.getString(i);
            boolean on = opts.optString(key, "0").equals("1");
            available.put(key, on ? "1" : "0");
            if (on) newPrice += byKey(c.getJSONArray("options"), "key", key).getDouble("price");
        }
        LocalDate built = LocalDate.of(MstdKit.num(in.getString("year"), 2000), MstdKit.num(in.getString("month"), 6), 15);
        double age = Math.max(0.5, ChronoUnit.MONTHS.between(built, MstdKit.today()) / 12.0);
        int years = MstdKit.num(in.getString("howManyYears"), 5), km = MstdKit.num(in.getString("mileage"), 0);
        int yearly = MstdKit.num(in.getString("yearlyMileage"), 15000);
        double rate = c.getDouble("yearly_depreciation");
        long now = round(value(newPrice, age, km, rate), 50), later = round(value(newPrice, age + years, km + (double) yearly * years, rate), 50);

        double city = MstdKit.num(in.getString("cityPercentage"), 50) / 100.0;
        double consumption = eng.getDouble("urban") * city + eng.getDouble("extra") * (1 - city);
        long fuel = round((double) yearly * years * consumption / 100 * c.getJSONObject("fuel_price").getDouble(eng.getString("fuel")), 10);
        int cc = eng.getInt("cc");
        double rca = (cc <= 1200 ? 150 : cc <= 1600 ? 200 : cc <= 2000 ? 260 : 350)
                * f.getJSONObject("age_range").getDouble(in.getString("ageRange")) * f.getJSONObject("county").optDouble(in.getString("county"), 1.0);
        long insurance = round(rca * years, 10);
        long tax = round(Math.ceil(cc / 200.0) * (cc <= 1600 ? 2 : cc <= 2000 ? 4.5 : 9) * years, 1);
        double repairYear = (150 + 40 * (age + years / 2.0)) * f.getJSONObject("service").getDouble(in.getString("service")) * f.getJSONObject("parts").getDouble(in.getString("parts"));
        long repair = round(repairYear * years, 10);
        long total = fuel + insurance + tax + repair + (now - later);
        long perYear = Math.round(km / age);

        int fuelStars = consumption <= 5 ? 5 : consumption <= 6 ? 4 : consumption <= 7 ? 3 : consumption <= 8 ? 2 : 1;
        int keepStars = Math.max(1, 5 - (int) Math.round(now > 0 ? (now - later) * 5.0 / now : 5));
        int maintStars = repairYear < 300 ? 5 : repairYear < 450 ? 4 : repairYear < 600 ? 3 : repairYear < 800 ? 2 : 1;
        double stars = (g.getInt("reliability") + fuelStars + g.getInt("safety") + maintStars + keepStars) / 5.0;

        JSONArray pro = new JSONArray(), contra = new JSONArray();
        for (String side : new String[] {"pro", "contra"}) {
            JSONArray src = g.getJSONArray(side);
            for (int i = 0; i < src.length(); i++)
                (side.equals("pro") ? pro : contra).put(new JSONObject().put("name", src.getString(i))
                        .put("pic", base + "vezicatface/img/" + side + "_" + g.getString("model_id") + "_" + i + ".png"));
        }
        String usage = perYear > 20000 ? "Kilometrajul anual este peste medie; verificati istoricul de service si uzura."
                : perYear < 8000 ? "Kilometrajul anual este mult sub medie; verificati autenticitatea kilometrajului."
                : "Kilometrajul anual este in medie pentru varsta masinii.";
        return new JSONObject()
                .put("available_options", new JSONObject().put("value", available))
                .put("stars", new JSONObject().put("value", new JSONObject().put("total", String.valueOf(Math.round(stars * 10) / 10.0))
                        .put("reliability", String.valueOf(g.getInt("reliability"))).put("fuel", String.valueOf(fuelStars))
                        .put("safety", String.valueOf(g.getInt("safety"))).put("maintenance", String.valueOf(maintStars))
                        .put("depreciation", String.valueOf(keepStars))))
                .put("premium_price", vd(now + " EUR", "Pret corect pentru o masina din " + built.getYear() + " cu " + km + " km"))
                .put("negociation", vd(round(now * 0.95, 50) + " - " + round(now * 1.03, 50) + " EUR", "Marja de negociere obisnuita"))
                .put("price_depreciation", vd(later + " EUR", "Valoare estimata peste " + years + " ani, la " + yearly + " km pe an"))
                .put("fuel_cost", vd(fuel + " EUR", String.format(java.util.Locale.ROOT, "Consum mediu %.1f l/100 km", consumption)))
                .put("insurance_cost", vd(insurance + " EUR", "RCA pentru " + years + " ani"))
                .put("tax_cost", vd(tax + " EUR", "Impozit pentru " + cc + " cmc, " + years + " ani"))
                .put("repair_cost", vd(repair + " EUR", "Revizii si reparatii pentru " + years + " ani"))
                .put("anual_average_distance", vd(perYear + " km/an", "Media este de 15000 km/an"))
                .put("total_cost", new JSONObject().put("value", total + " EUR"))
                .put("interpretation", new JSONObject().put("value", usage))
                .put("arguments", new JSONObject().put("value", new JSONObject().put("pro", pro).put("contra", contra)));
    }

    private static JSONObject vd(String value, String details) throws Exception {
        return new JSONObject().put("value", value).put("details", details);
    }
}
