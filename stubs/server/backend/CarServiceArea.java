/*
 * Stands in for the backend's carservice/ area (the car-service marketplace): the nomenclator
 * (categories, repair and parts types, counties and towns), users' requests with their photos,
 * edits, renewals and deletions, the offers the service providers answer with, messages, reads,
 * notification flags and the acceptance of an offer. Catalogue: data/csm_nomenclator.json; the
 * providers and their prices: data/csm_providers.json; car names: data/ads_catalog.json.
 * A provider answers a request of a category it serves in the request's county
 * `responds_after_minutes` after it was made, with a price worked out from its prices and the car,
 * and writes a message on the request with its offer.
 * Wrong input gets HTTP 400 (this part of the app checks only the HTTP status).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarServiceArea implements Backend.Area {
    /** Start of the photo URLs handed out: the server's own /rest/ address as the last call reached it. */
    private String base = "http://127.0.0.1:8080/rest/";

    private final JSONObject nomenclator = Backend.dataObject("csm_nomenclator.json");
    private final JSONArray providers = Backend.dataArray("csm_providers.json");
    private final JSONObject cars = Backend.dataObject("ads_catalog.json");
    private final Map<Integer, JSONObject> requests = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> offers = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();
    private int nextRequest = 301, nextPhoto = 1;
    private long shift;

    static final long DAY = 24L * 3600 * 1000;

    public CarServiceArea() throws Exception {}

    /** Moves this server's clock on (providers answer, offers and requests expire as time passes). */
    public synchronized void advanceMinutes(long minutes) {
        shift += minutes * 60_000L;
    }

    private long now() {
        return System.currentTimeMillis() + shift;
    }

    private static SimpleDateFormat date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    private JSONObject bad(Backend.Call call, int code, String message) throws Exception {
        call.status = 400;
        return Backend.error(code, message);
    }

    @Override
    public synchronized Object handle(Backend.Call call) throws Exception {
        if (call.base != null) base = call.base;
        if (call.path.startsWith("carservice/photo/")) {
            byte[] b = photos.get(call.path.substring("carservice/photo/".length()));
            if (b == null) return null;
            call.contentType = b.length > 1 && (b[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
            return b;
        }
        Map<String, byte[]> files = Media.mergeParts(call);
        Map<String, String> p = call.params;
        String m = p.get("method");
        if (m == null) return null;
        if (m.equals("nomenclator")) return Backend.ok(nomenclator);
        if (m.equals("getLocalities")) {
            JSONObject d = district(p.get("id-district"));
            return d == null ? bad(call, 1, "Judet necunoscut") : Backend.ok(d.getJSONArray("cities"));
        }
        if (m.equals("makeRequest")) return make(call, p);
        if (m.equals("getRequests") || m.equals("countUnreadOffers")) {
            if (!Media.given(p.get("id-user"))) return bad(call, 2, "Utilizator lipsa");
            JSONArray out = new JSONArray();
            int unread = 0;
            for (JSONObject r : requests.values())
                if (r.getString("id_user").equals(p.get("id-user"))) {
                    JSONObject v = view(r);
                    unread += v.getInt("unread_offers");
                    out.put(v);
                }
            return Backend.ok(m.equals("getRequests") ? out : unread);
        }
        JSONObject r = requests.get((int) Media.whole(p.get("id-request"), -1));
        if (r == null) return bad(call, 3, "Cerere necunoscuta");
        int id = r.getInt("id");
        List<JSONObject> offered = answer(r), said = messages.get(id);
        switch (m) {
            case "upPhoto": {
                List<String> keep = new ArrayList<>();
                String old = p.getOrDefault("old-photos", "");
                JSONArray had = r.getJSONArray("photo");
                for (int i = 0; i < had.length(); i++) {
                    String url = had.getString(i);
                    if (!old.equals("deleteAll") && (";" + old + ";").contains(";" + url.substring(url.lastIndexOf('/') + 1) + ";")) keep.add(url);
                }
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    String name = id + "/p" + nextPhoto++ + ".png";
                    photos.put(name, f.getValue());
                    keep.add(base + "carservice/photo/" + name);
                }
                r.put("photo", new JSONArray(keep));
                return Backend.ok(new JSONObject().put("photo", r.getJSONArray("photo")));
            }
            case "getOffers": return Backend.ok(new JSONArray(offered));
            case "getMessages": { // newest first: the app turns the list round and adds what it sends at the end
                List<JSONObject> newestFirst = new ArrayList<>(said);
                java.util.Collections.reverse(newestFirst);
                return Backend.ok(new JSONArray(newestFirst));
            }
            case "readOffers":
                for (JSONObject o : offered) o.put("new", 0).put("client_read_it", 1);
                return Backend.ok("ok");
            case "readMessages":
                for (JSONObject s : said) s.put("client_read_it", 1);
                return Backend.ok("ok");
            case "setNotification":
                r.put("notification", "1".equals(p.get("status")) ? "true" : "false");
                return Backend.ok("ok");
            case "addMessage": {
                String text = p.getOrDefault("message", "").trim();
                if (text.isEmpty()) return bad(call, 4, "Mesaj gol");
                if (!r.getString("id_user").equals(p.get("id-user"))) return bad(call, 5, "Cererea nu va apartine");
                said.add(message(Integer.parseInt(r.getString("id_user")), text, id, "", 1));
                return Backend.ok("ok");
            }
            case "acceptOffer": {
                JSONObject chosen = null;
                for (JSONObject o : offered) if (o.getString("id").equals(p.get("id-offer"))) chosen = o;
                if (chosen == null) return bad(call, 6, "Oferta necunoscuta");
                if (r.getBoolean("accepted")) return bad(call, 7, "Cererea are deja o oferta acceptata");
                if (!"2".equals(chosen.getString("status")) || date().parse(chosen.getString("valid_for")).getTime() < now())
                    return bad(call, 8, "Oferta nu mai este valabila");
                if (!Media.given(p.get("name")) || !Media.given(p.get("phone"))) return bad(call, 9, "Nume si telefon obligatorii");
                for (JSONObject o : offered) o.put("status", o == chosen ? "1" : "3");
                String hours = Media.given(p.get("available")) ? p.get("available") : "0-24";
                r.put("accepted", "true").put("contact_name", p.get("name")).put("contact_email", p.getOrDefault("email", ""))
                        .put("available", hours);
                said.add(message(chosen.getInt("id_user"), "Buna ziua, " + p.get("name") + "! Am primit acceptarea ofertei. Va vom suna la "
                        + p.get("phone") + " pentru programare, in intervalul " + hours + ".", id, chosen.getString("nume_service"), 0));
                return Backend.ok("ok");
            }
            case "deleteRequest":
                if (r.getBoolean("accepted")) return bad(call, 7, "Cererea are deja o oferta acceptata");
                requests.remove(id);
                offers.remove(id);
                messages.remove(id);
                return Backend.ok("ok");
            case "editRequest":
            case "renewRequest": {
                if (!offered.isEmpty() || r.getBoolean("accepted")) return bad(call, 10, "Cererea are deja oferte");
                JSONObject check = fill(call, new JSONObject(r.toString()), p);
                if (check.has("response")) return check;
                requests.put(id, check);
                if (m.equals("renewRequest")) {
                    check.put("created", date().format(now())).put("valid_for", date().format(now() + 7 * DAY)).put("history", "false");
                    offers.put(id, new ArrayList<>());
                }
                return Backend.ok("ok");
            }
            default: return bad(call, 404, "Metoda necunoscuta: " + m);
        }
    }

    private JSONObject district(String id) throws Exception {
        JSONArray ds = nomenclator.getJSONArray("districts");
        for (int i = 0; i < ds.length(); i++) if (ds.getJSONObject(i).getString("id_district").equals(id)) return ds.getJSONObject(i);
        return null;
    }

    private JSONObject category(int id) throws Exception {
        JSONArray cs = nomenclator.getJSONArray("categories");
        for (int i = 0; i < cs.length(); i++) if (cs.getJSONObject(i).getInt("id_category") == id) return cs.getJSONObject(i);
        return null;
    }

    private String carName(String list, String id, String key, String value) throws Exception {
        JSONArray a = cars.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString(key).equals(id)) return a.getJSONObject(i).getString(value);
        return "";
    }

    private JSONObject make(Backend.Call call, Map<String, String> p) throws Exception {
        if (Media.whole(p.get("id-user"), 0) <= 0) return bad(call, 11, "Trebuie sa fiti autentificat");
        int cat = (int) Media.whole(p.get("id-category"), -1);
        if (category(cat) == null) return bad(call, 12, "Categorie necunoscuta");
        JSONObject r = new JSONObject().put("id_user", String.valueOf(Media.whole(p.get("id-user"), 0))).put("id_category", cat)
                .put("history", "false").put("accepted", "false").put("notification", "true").put("photo", new JSONArray())
                .put("car_category", Media.whole(p.get("car-category"), 0)).put("car_year", Media.whole(p.get("car-year"), 0))
                .put("car_number", p.getOrDefault("car-number", ""))
                .put("car_make_name", carName("brands", p.getOrDefault("car-make", ""), "id", "name"))
                .put("car_model_name", carName("models", p.getOrDefault("car-model", ""), "id", "name"))
                .put("id_subcategory", new JSONArray()).put("title", category(cat).getString("category_name"));
        JSONObject done = fill(call, r, p);
        if (done.has("response")) return done;
        int id = nextRequest++;
        r.put("id", id).put("created", date().format(now())).put("valid_for", date().format(now() + 7 * DAY));
        requests.put(id, r);
        offers.put(id, new ArrayList<>());
        messages.put(id, new ArrayList<>());
        return Backend.ok(new JSONObject().put("id_request", id));
    }

    /** Copies the request fields sent (make, edit and renew share them); an error reply when one is wrong. */
    private JSONObject fill(Backend.Call call, JSONObject r, Map<String, String> p) throws Exception {
        JSONObject d = district(p.get("location"));
        if (d == null) return bad(call, 13, "Judet necunoscut");
        String town = "";
        JSONArray cs = d.getJSONArray("cities");
        for (int i = 0; i < cs.length(); i++) if (cs.getJSONObject(i).getString("id").equals(p.get("id-locality"))) town = p.get("id-locality");
        if (town.isEmpty()) return bad(call, 14, "Localitate necunoscuta");
        String phone = p.getOrDefault("contact-phone", r.optString("contact_phone")).trim();
        if (phone.replaceAll("[^0-9]", "").length() < 10) return bad(call, 15, "Telefon invalid");
        r.put("location", Integer.parseInt(d.getString("id_district"))).put("id_locality", Integer.parseInt(town)).put("contact_phone", phone);
        if (Media.given(p.get("title"))) r.put("title", p.get("title"));
        if (p.containsKey("description")) r.put("description", p.get("description"));
        String[][] nums = {{"car-cc", "car_cc"}, {"car-hp", "car_hp"}, {"car-km", "car_km"}, {"car-fuel", "car_fuel"}};
        for (String[] n : nums) if (p.containsKey(n[0])) r.put(n[1], n[1].equals("car_cc") ? String.valueOf(Media.whole(p.get(n[0]), 0)) : Media.whole(p.get(n[0]), 0));
        if (p.containsKey("car-vin")) r.put("car_vin", p.get("car-vin"));
        if (p.containsKey("service-history")) r.put("service_history", p.get("service-history"));
        String itp = p.get("itp-valid-for");
        if (itp != null) {
            if (itp.isEmpty()) r.remove("itp_valid_for");
            else if (itp.matches("\\d{1,15}")) r.put("itp_valid_for", date().format(Long.parseLong(itp)));
            else {
                try { r.put("itp_valid_for", date().format(date().parse(itp))); }
                catch (java.text.ParseException e) { return bad(call, 17, "Data ITP invalida"); }
            }
        }
        String subs = p.get("id-subcategory");
        if (subs != null) {
            JSONArray ids = new JSONArray();
            for (String s : subs.split(";")) {
                if (s.trim().isEmpty()) continue;
                if (!s.trim().matches("\\d{1,6}")) return bad(call, 16, "Subcategorie invalida");
                ids.put(Integer.parseInt(s.trim()));
            }
            r.put("id_subcategory", ids);
        }
        return r;
    }

    /** The offers of a request, adding those of providers whose answer time has come. */
    private List<JSONObject> answer(JSONObject r) throws Exception {
        int id = r.getInt("id");
        List<JSONObject> list = offers.get(id);
        if (r.getBoolean("accepted")) return list;
        long created = date().parse(r.getString("created")).getTime(), expires = date().parse(r.getString("valid_for")).getTime();
        for (int i = 0; i < providers.length(); i++) {
            JSONObject pr = providers.getJSONObject(i);
            JSONObject terms = pr.getJSONObject("categories").optJSONObject(String.valueOf(r.getInt("id_category")));
            long at = created + pr.getLong("responds_after_minutes") * 60_000L;
            if (terms == null || !pr.getString("district").equals(String.valueOf(r.getInt("location"))) || at > now() || at > expires) continue;
            boolean had = false;
            for (JSONObject o : list) had |= o.getInt("id_user") == pr.getInt("id");
            if (had) continue;
            double price = terms.getInt("price");
            JSONArray subs = r.getJSONArray("id_subcategory");
            for (int s = 0; s < subs.length(); s++) price += pr.getJSONObject("subcategory_prices").optInt(String.valueOf(subs.getInt(s)), 0);
            if (Media.whole(r.optString("car_cc"), 0) > 2000) price *= 1.2;
            int total = (int) Math.round(Math.max(price, 50));
            messages.get(id).add(message(pr.getInt("id"), "Buna ziua! V-am trimis oferta noastra: " + total + " lei. "
                    + terms.getString("description"), id, pr.getString("name"), 0).put("created", date().format(at)));
            list.add(new JSONObject().put("id", String.valueOf(id * 100 + i + 1)).put("id_user", pr.getInt("id")).put("id_request", id)
                    .put("price", total).put("execution_nr", terms.getInt("execution_nr"))
                    .put("execution_type", terms.getString("execution_type")).put("status", "2").put("new", 1).put("client_read_it", 0)
                    .put("description", terms.getString("description")).put("service_locality", pr.getString("city"))
                    .put("service_district", district(pr.getString("district")).getString("district_name"))
                    .put("nume_service", pr.getString("name")).put("service_address", pr.getString("address"))
                    .put("service_latitude", pr.getString("latitude")).put("service_longitude", pr.getString("longitude"))
                    .put("date", date().format(at)).put("valid_for", date().format(at + 5 * DAY)));
        }
        return list;
    }

    private JSONObject message(int sender, String text, int request, String service, int read) throws Exception {
        return new JSONObject().put("sender_id", sender).put("message", text).put("request_id", request)
                .put("nume_service", service).put("created", date().format(now())).put("client_read_it", read);
    }

    /** A request as getRequests shows it, with its offer and message counts. */
    private JSONObject view(JSONObject r) throws Exception {
        JSONObject v = new JSONObject(r.toString());
        List<JSONObject> o = answer(r), s = messages.get(r.getInt("id"));
        int unreadOffers = 0, unreadMessages = 0;
        for (JSONObject x : o) if (x.getInt("client_read_it") == 0 && !"3".equals(x.getString("status"))) unreadOffers++;
        for (JSONObject x : s) if (x.getInt("client_read_it") == 0) unreadMessages++;
        if (date().parse(r.getString("valid_for")).getTime() < now()) v.put("history", "true");
        return v.put("unread_offers", unreadOffers).put("readed_offers", o.size() - unreadOffers)
                .put("unread_mesages", unreadMessages).put("readed_mesages", s.size() - unreadMessages);
    }
}
