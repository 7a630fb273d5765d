/*
 * Stands in for the backend's vehicle/ area: the ads marketplace (search, budget search, one ad,
 * publishing an ad with its photos, saved-search tokens and their update counts), the vehicle
 * catalogue (bodies, brands, models) and the promotion packages offered after publishing.
 * Seed ads and fleets: data/ads_seed.json; catalogue (and the words for publishing's codes): data/ads_catalog.json;
 * packages: data/ads_pachete.json.
 * Published ads, photos and tokens are kept in memory for the life of the server.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleArea implements Backend.Area {
    /** Start of the photo URLs handed out: the server's own /rest/ address as the last call reached it. */
    private String base = "http://127.0.0.1:8080/rest/";

    private final JSONObject catalog = Backend.dataObject("ads_catalog.json");
    private final JSONObject packages = Backend.dataObject("ads_pachete.json");
    private final Map<String, JSONObject> fleets = new HashMap<>();
    private final List<JSONObject> ads = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    private int nextAd = 2001;

    /** What addAd's arg1..arg33 carry, in order (the ads screens' PostAdaugareAnuntService); photos: parts image0..image6. */
    static final String[] AD_ARGS = {"brand", "model", "category", "county_id", "first_registration", "body", "fuel",
        "power", "price", "year", "km", "cc", "description", "phone", "email", "first_name", "last_name",
        "comfort", "security", "other", "outdoor", "car_registration", "gearbox", "doors", "ac", "traction", "version",
        "seats", "color", "pollution_class", "deductible_vat", "negotiable_price", "technical_condition"};
    static final int FIRST_LIST = 17, FIRST_EXTRA = 21;

    public VehicleArea() throws Exception {
        JSONObject seed = Backend.dataObject("ads_seed.json");
        JSONArray f = seed.getJSONArray("fleets");
        for (int i = 0; i < f.length(); i++) fleets.put(f.getJSONObject(i).getString("id"), f.getJSONObject(i));
        JSONArray a = seed.getJSONArray("ads");
        for (int i = 0; i < a.length(); i++) {
            JSONObject ad = a.getJSONObject(i);
            ad.put("added", date().parse(ad.getString("add_date")).getTime());
            ads.add(ad);
        }
    }

    @Override
    public synchronized Object handle(Backend.Call call) throws Exception {
        if (call.base != null) base = call.base;
        if (call.path.startsWith("vehicle/photo/")) return photo(call);
        Map<String, byte[]> files = Media.mergeParts(call);
        Map<String, String> p = call.params;
        String m = p.get("method");
        if (m == null) return null;
        switch (m) {
            case "getBrands": {
                JSONArray out = new JSONArray(), all = catalog.getJSONArray("brands");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject b = all.getJSONObject(i);
                    if (!Media.given(p.get("arg1")) || b.getJSONArray("categories").toString().contains("\"" + p.get("arg1") + "\""))
                        out.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name")));
                }
                return Backend.ok(out);
            }
            case "getModels": {
                if (!Media.given(p.get("arg1"))) return Backend.error(1, "Marca lipsa");
                JSONArray out = new JSONArray(), all = catalog.getJSONArray("models");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject mo = all.getJSONObject(i);
                    if (mo.getString("brand").equals(p.get("arg1")) || mo.getString("category_slug").equals(p.get("arg1")))
                        out.put(new JSONObject().put("id", mo.getString("id")).put("name", mo.getString("name"))
                                .put("category_name", mo.getString("category_name")).put("category_slug", mo.getString("category_slug")));
                }
                return Backend.ok(out);
            }
            case "getCarBodies": {
                JSONObject bodies = catalog.getJSONObject("bodies");
                String c = Media.given(p.get("arg1")) ? p.get("arg1") : "2";
                if (!bodies.has(c)) return Backend.error(2, "Categorie necunoscuta");
                return Backend.ok(bodies.getJSONArray(c));
            }
            case "getPachete": {
                JSONObject r = Backend.ok(packages.getJSONArray("data"));
                r.getJSONObject("response").put("sms", packages.getJSONArray("sms"));
                return r;
            }
            case "search": {
                String sort = p.get("arg15");
                if (Media.given(sort) && !sort.matches("price|year|adddate|km")) return Backend.error(3, "Criteriu de sortare necunoscut");
                List<JSONObject> found = filter(p, 0);
                sort(found, sort, p.get("arg16"));
                return page(found, p.get("arg17"), p.get("arg18"), p.get("arg21"));
            }
            case "searchByBudget": {
                if (!Media.given(p.get("arg1"))) return Backend.error(4, "Bugetul lipseste");
                if (Media.given(p.get("arg3")) && !p.get("arg3").matches("[123]")) return Backend.error(3, "Criteriu de sortare necunoscut");
                List<JSONObject> found = budget(p, 0);
                String t = p.get("arg3");
                sort(found, "2".equals(t) ? "price" : "3".equals(t) ? "km" : "adddate", "1".equals(t) || t == null ? "DESC" : "ASC");
                return page(found, p.get("arg4"), p.get("arg5"), null);
            }
            case "getAdById": return adById(p.get("arg1"), p.get("arg3"));
            case "saveUserSearchCriterion": {
                if (!Media.given(p.get("arg1"))) return Backend.error(5, "Criteriu lipsa");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new JSONObject().put("criterion", p.get("arg1")).put("push", p.get("arg2"))
                        .put("saved", System.currentTimeMillis()));
                return Backend.ok(token);
            }
            case "getUpdatesByToken": {
                JSONObject t = tokens.get(p.get("arg1"));
                if (t == null) return Backend.error(6, "Token necunoscut");
                return Backend.ok(updates(t));
            }
            case "deleteToken": {
                if (tokens.remove(p.get("arg1")) == null) return Backend.error(6, "Token necunoscut");
                return Backend.ok("deleted");
            }
            case "addAd": return addAd(p, files);
            default: return Backend.error(404, "Metoda necunoscuta: " + m);
        }
    }

    private static SimpleDateFormat date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /** Ads added after `since` matching every search argument sent (arg1..arg14, arg22..arg28). */
    private List<JSONObject> filter(Map<String, String> p, long since) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ad : ads) {
            if (ad.getLong("added") <= since) continue;
            String model = p.get("arg2");
            if (Media.given(model) && !model.equals(ad.getString("model")) && !model.equals(series(ad.getString("model")))) continue;
            if (!eq(p, "arg1", ad, "brand") || !eq(p, "arg9", ad, "fuel") || !eq(p, "arg10", ad, "body")
                    || !eq(p, "arg11", ad, "county_id") || !eq(p, "arg13", ad, "fleet_id") || !eq(p, "arg14", ad, "category")
                    || !eq(p, "arg24", ad, "gearbox") || !eq(p, "arg26", ad, "color")
                    || !eq(p, "arg27", ad, "car_registration") || !eq(p, "arg28", ad, "id_tara")) continue;
            if ("1".equals(p.get("arg12")) && ad.optString("fleet_id").isEmpty()) continue;
            // The doors choice, as the search form sends it: 1 two or three doors, 2 four or five; ads hold the count.
            if (Media.given(p.get("arg25")) && !ad.optString("doors").matches("1".equals(p.get("arg25").trim()) ? "[23]" : "[45]")) continue;
            if (!in(p, "arg3", "arg4", ad, "price") || !in(p, "arg5", "arg6", ad, "year")
                    || !in(p, "arg7", "arg8", ad, "km") || !in(p, "arg22", "arg23", ad, "cc")) continue;
            out.add(ad);
        }
        return out;
    }

    private List<JSONObject> budget(Map<String, String> p, long since) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ad : ads)
            if (ad.getLong("added") > since && in(p, "none", "arg1", ad, "price") && eq(p, "arg2", ad, "body")) out.add(ad);
        return out;
    }

    private String series(String modelId) throws Exception {
        JSONArray all = catalog.getJSONArray("models");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(modelId)) return all.getJSONObject(i).getString("category_slug");
        return "";
    }

    private static boolean eq(Map<String, String> p, String arg, JSONObject ad, String field) {
        return !Media.given(p.get(arg)) || p.get(arg).trim().equals(ad.optString(field));
    }

    private static boolean in(Map<String, String> p, String lo, String hi, JSONObject ad, String field) {
        long v = ad.optLong(field);
        return v >= Media.whole(p.get(lo), Long.MIN_VALUE) && v <= Media.whole(p.get(hi), Long.MAX_VALUE);
    }

    /** By field and direction; with no field: newest first. */
    private void sort(List<JSONObject> list, String field, String dir) {
        Comparator<JSONObject> c;
        if (!Media.given(field)) {
            c = Comparator.comparingLong((JSONObject a) -> -a.optLong("added"));
        } else {
            String key = field.equals("adddate") ? "added" : field;
            c = Comparator.comparingLong(a -> a.optLong(key));
            if ("DESC".equalsIgnoreCase(dir)) c = c.reversed();
        }
        list.sort(c.thenComparing(a -> a.optString("id")));
    }

    private JSONObject page(List<JSONObject> found, String offset, String count, String wxh) throws Exception {
        int from = (int) Math.min(found.size(), Media.whole(offset, 0));
        int to = (int) Math.min(found.size(), from + Media.whole(count, 20));
        JSONArray items = new JSONArray();
        for (JSONObject ad : found.subList(from, to)) {
            JSONObject it = new JSONObject();
            for (String k : new String[]{"id", "title", "description", "price", "year", "add_date", "km", "county_id", "fuel", "body", "power", "id_tara"})
                it.put(k, ad.opt(k));
            it.put("image", new JSONArray().put(image(ad.getString("id"), 0, thumb(wxh))));
            items.put(it);
        }
        return Backend.ok(new JSONObject().put("totalItemsCount", found.size()).put("items", items));
    }

    private static int[] thumb(String wxh) {
        int w = (int) Math.max(120, Math.min(480, Media.whole(wxh == null ? null : wxh.split("x")[0], 480) / 4));
        return new int[]{w, w * 3 / 4};
    }

    private JSONObject image(String adId, int n, int[] size) throws Exception {
        return new JSONObject().put("size", size[0] + "x" + size[1])
                .put("url", base + "vehicle/photo/" + adId + "/" + n + "?w=" + size[0] + "&h=" + size[1]);
    }

    private JSONObject adById(String id, String wxh) throws Exception {
        JSONObject ad = null;
        for (JSONObject a : ads) if (a.getString("id").equals(id)) ad = a;
        if (ad == null) return Backend.error(7, "Anuntul nu mai exista");
        JSONObject d = new JSONObject();
        for (String k : new String[]{"id", "title", "description", "price", "taxa_mediu", "id_tara", "name", "phone", "email", "fuel",
                "leasing", "year", "km", "county_id", "car_registration", "technical_condition", "negotiable_price", "first_registration"})
            d.put(k, ad.opt(k));
        String fleet = ad.optString("fleet_id");
        d.put("is_fleet", fleet.isEmpty() ? "false" : "true");
        d.put("image", new JSONArray().put(image(id, 0, thumb(wxh))));
        int wide = (int) Math.max(480, Media.whole(wxh == null ? null : wxh.split("x")[0], 800));
        JSONArray images = new JSONArray();
        for (int n = 0; n < ad.getInt("photos"); n++)
            images.put(new JSONArray().put(image(id, n, new int[]{320, 240})).put(image(id, n, new int[]{wide, wide * 3 / 4})));
        d.put("images", images).put("features", ad.getJSONArray("features")).put("accessories", ad.getJSONArray("accessories"));
        JSONObject r = Backend.ok(d);
        JSONObject f = fleets.get(fleet);
        if (f != null)
            r.getJSONObject("response").put("fleet_info", new JSONObject(f.toString())
                    .put("image", base + "vehicle/photo/fleet" + fleet + "/0?w=200&h=150"));
        return r;
    }

    /** New ads matching a saved search (its service URL) or, for a saved ad, new ads of that ad's model. */
    private int updates(JSONObject t) throws Exception {
        String c = t.getString("criterion");
        long since = t.getLong("saved");
        if (!c.contains("=")) {
            for (JSONObject a : ads)
                if (a.getString("id").equals(c)) {
                    Map<String, String> p = new HashMap<>();
                    p.put("arg1", a.getString("brand"));
                    p.put("arg2", a.getString("model"));
                    return filter(p, since).size();
                }
            return 0;
        }
        Map<String, String> p = Backend.parse(c.contains("?") ? c.substring(c.indexOf('?') + 1) : c);
        return ("searchByBudget".equals(p.get("method")) ? budget(p, since) : filter(p, since)).size();
    }

    private JSONObject addAd(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        JSONObject ad = new JSONObject();
        for (int i = 0; i < AD_ARGS.length; i++) ad.put(AD_ARGS[i], p.getOrDefault("arg" + (i + 1), "").trim());
        for (String k : new String[]{"brand", "model", "price", "year"})
            if (ad.getString(k).isEmpty()) return Backend.error(8, "Anuntul nu a fost salvat: lipseste " + k);
        if (ad.getString("phone").isEmpty() && ad.getString("email").isEmpty())
            return Backend.error(8, "Anuntul nu a fost salvat: lipsesc datele de contact");
        String brand = "", model = "";
        JSONArray b = catalog.getJSONArray("brands"), mo = catalog.getJSONArray("models");
        for (int i = 0; i < b.length(); i++) if (b.getJSONObject(i).getString("id").equals(ad.getString("brand"))) brand = b.getJSONObject(i).getString("name");
        for (int i = 0; i < mo.length(); i++) if (mo.getJSONObject(i).getString("id").equals(ad.getString("model"))) model = mo.getJSONObject(i).getString("name");
        if (brand.isEmpty()) return Backend.error(9, "Anuntul nu a fost salvat: marca necunoscuta");
        String id = String.valueOf(nextAd++);
        for (String k : new String[]{"price", "year", "km", "cc"}) ad.put(k, Media.whole(ad.getString(k), 0));
        if (ad.getString("category").isEmpty()) ad.put("category", "2");
        long now = System.currentTimeMillis();
        ad.put("id", id).put("added", now).put("add_date", date().format(now)).put("id_tara", "1").put("fleet_id", "")
                .put("title", (brand + " " + model + " " + ad.getString("version")).trim())
                .put("name", (ad.getString("first_name") + " " + ad.getString("last_name")).trim())
                .put("leasing", "0").put("taxa_mediu", "")
                .put("negotiable_price", "1".equals(ad.getString("negotiable_price")) ? "true" : "false");
        // The detail shows features and accessories as stored, so they are stored in words (ad_words in the catalogue),
        // as the catalogue's ads hold them; the ad's own fields keep the codes the search filters on.
        JSONArray features = new JSONArray(), accessories = new JSONArray();
        JSONObject words = catalog.getJSONObject("ad_words");
        for (int i = FIRST_EXTRA; i < AD_ARGS.length; i++)
            if (!ad.getString(AD_ARGS[i]).isEmpty() && !AD_ARGS[i].equals("negotiable_price")) {
                JSONObject w = words.getJSONObject(AD_ARGS[i]);
                features.put(new JSONObject().put("name", w.getString("name")).put("value", w.optString(ad.getString(AD_ARGS[i]), ad.getString(AD_ARGS[i]))));
            }
        for (int i = FIRST_LIST; i < FIRST_EXTRA; i++)
            for (String v : ad.getString(AD_ARGS[i]).split(",")) if (!v.trim().isEmpty()) accessories.put(words.getJSONObject(AD_ARGS[i]).optString(v.trim(), v.trim()));
        ad.put("features", features).put("accessories", accessories);
        int n = 0;
        for (int k = 0; k < 16; k++)
            if (files.containsKey("image" + k)) photos.put(id + "/" + n++, files.get("image" + k));
        ad.put("photos", Math.max(1, n));
        ads.add(ad);
        return Backend.ok(new JSONObject().put("id_ad", id));
    }

    /** GET vehicle/photo/{ad}/{n}?w=&h= : the uploaded photo, or a plain placeholder of that size. */
    private Object photo(Backend.Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length < 4) return null;
        byte[] b = photos.get(parts[2] + "/" + parts[3]);
        call.contentType = b != null && b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
        if (b != null) return b;
        int seed = (parts[2] + parts[3]).hashCode();
        return Media.placeholder((int) Media.whole(call.param("w"), 320), (int) Media.whole(call.param("h"), 240),
                0x406080 + (seed & 0x3f3f3f));
    }
}
