/*
 * Stands in for the bridge-toll web service (WS_BASE_URL + "bridge/"): the screen texts, the
 * vehicle categories and their prices (data/mstd_bridge.json), the check of the form and the
 * order that returns the SMS (number and text) the app sends to pay. The SMS payment is the
 * phone operator's business, which this server does not run.
 */
package backend;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class BridgeArea implements Backend.Area {

    private final Map<Integer, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(7001);

    @Override
    public Object handle(Backend.Call call) throws Exception {
        JSONObject data = MstdKit.data("mstd_bridge.json");
        if (call.method == null) return null;
        switch (call.method) {
            case "getTexts": return Backend.ok(data.getJSONObject("texts"));
            case "getVehicleCategories": {
                JSONArray out = new JSONArray(), cats = data.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("price", c.getString("price")).put("currency", c.getString("currency")));
                }
                return Backend.ok(out);
            }
            case "validateBridgeData": return MstdKit.verdict(check(call));
            case "saveBridgeData": {
                JSONArray errors = check(call);
                if (errors.length() > 0) return MstdKit.fail("Datele introduse nu sunt corecte.", errors);
                JSONObject cat = category(MstdKit.p(call, "category"));
                String plate = MstdKit.p(call, "registrationNumber").replaceAll("[ -]", "").toUpperCase(Locale.ROOT);
                int id = nextId.getAndIncrement();
                orders.put(id, new JSONObject(call.params).put("id", id).put("plate", plate)
                        .put("price", cat.getString("price")).put("currency", cat.getString("currency")).put("paid", false));
                return Backend.ok(new JSONObject().put("order_id", String.valueOf(id))
                        .put("sms_number", data.getString("sms_number")).put("sms_text", cat.getString("keyword") + " " + plate));
            }
            default: return null;
        }
    }

    private static JSONObject category(String id) throws Exception {
        JSONArray cats = MstdKit.data("mstd_bridge.json").getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) if (cats.getJSONObject(i).getString("id").equals(id)) return cats.getJSONObject(i);
        return null;
    }

    /** Category and registration number are required; e-mail, phone and name are checked when given. */
    private static JSONArray check(Backend.Call call) throws Exception {
        JSONArray errors = new JSONArray();
        if (category(MstdKit.p(call, "category")) == null) errors.put(MstdKit.err(501, "Selectati categoria vehiculului."));
        if (!MstdKit.plate(MstdKit.p(call, "registrationNumber"))) errors.put(MstdKit.err(502, "Numarul de inmatriculare nu este valid."));
        String email = MstdKit.p(call, "email"), phone = MstdKit.p(call, "phone"), name = MstdKit.p(call, "name");
        if (!email.isEmpty() && !MstdKit.email(email)) errors.put(MstdKit.err(503, "Adresa de e-mail nu este valida."));
        if (!phone.isEmpty() && !MstdKit.phone(phone)) errors.put(MstdKit.err(504, "Numarul de telefon nu este valid."));
        if (!name.isEmpty() && name.length() < 3) errors.put(MstdKit.err(505, "Numele este prea scurt."));
        return errors;
    }

    /** An order as kept, or null. */
    public JSONObject order(int orderId) {
        return orders.get(orderId);
    }
}
