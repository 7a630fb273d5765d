/*
 * Stands in for the backend's location/ area: places near the user by category (distance computed
 * from lat/lon, radius, price level, stars, promotions, title, open-now filters, sorting, paging), one
 * place in full with its comments, the place categories, the promotions nearby, and the places and
 * edits users send. Seeds: data/ads_locations.json. Comments (comments/ area) live on the places kept here,
 * and each new one moves the place's ratings.
 * location/route is a plain stand-in for the outside directions service the route map asks (not a part
 * of the backend): a KML road that is the straight line between the two points.
 */
package backend;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationArea implements Backend.Area {
    /** The one made last: Backend.standard() makes location/ right before comments/, which shares it. */
    static LocationArea lastMade;

    /** Start of the image URLs handed out: the server's own /rest/ address as the last call reached it. */
    private String base = "http://127.0.0.1:8080/rest/";

    private final JSONArray categories;
    final Map<String, JSONObject> places = new LinkedHashMap<>();
    private final List<JSONObject> promotions = new ArrayList<>();
    private int nextPlace = 600, nextComment = 10000;

    /** Parameter names of addLocation and editLocation, in the order the screens hand the values over. */
    static final String[] ADD_FIELDS = {"arg1", "arg2", "arg3", "arg4", "arg5", "arg6", "arg7", "arg8", "arg9", "arg10"};
    static final String[] EDIT_FIELDS = {"arg1", "arg2", "arg3", "arg4", "arg5", "arg6", "arg7", "arg8", "arg9", "arg10",
        "arg11", "arg12", "arg13", "arg14", "arg15"};

    public LocationArea() throws Exception {
        JSONObject seed = Backend.dataObject("ads_locations.json");
        categories = seed.getJSONArray("categories");
        JSONArray l = seed.getJSONArray("locations");
        for (int i = 0; i < l.length(); i++) places.put(l.getJSONObject(i).getString("id"), l.getJSONObject(i));
        JSONArray p = seed.getJSONArray("promotions");
        for (int i = 0; i < p.length(); i++) promotions.add(p.getJSONObject(i));
        lastMade = this;
    }

    @Override
    public synchronized Object handle(Backend.Call call) throws Exception {
        if (call.base != null) base = call.base;
        if (call.path.startsWith("location/image/")) {
            call.contentType = "image/png";
            return Media.placeholder((int) Media.whole(call.param("w"), 320), (int) Media.whole(call.param("h"), 240),
                    0x507050 + (call.path.hashCode() & 0x3f3f3f));
        }
        if (call.path.startsWith("location/route")) return route(call);
        Map<String, String> p = call.params;
        String m = p.get("method");
        if (m == null) return null;
        switch (m) {
            case "getCategories": {
                JSONArray out = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                            .put("icon_android", base + "location/image/cat" + c.getString("id") + "?w=64&h=64"));
                }
                return Backend.ok(out);
            }
            case "getLocations": return locations(p);
            case "getLocationById": {
                JSONObject l = places.get(p.get("arg1"));
                if (l == null) return Backend.error(21, "Locatia nu exista");
                return Backend.ok(full(l));
            }
            case "getPromotions": return promotionsNear(p);
            case "addLocation": return add(p);
            case "editLocation": return edit(p);
            default: return Backend.error(404, "Metoda necunoscuta: " + m);
        }
    }

    /** Stand-in for the outside directions service: from saddr to daddr ("lat,lon"), a straight line as KML. */
    private static String route(Backend.Call call) {
        if (!Media.given(call.param("saddr")) || !Media.given(call.param("daddr"))) return null;
        String[] from = call.param("saddr").split(","), to = call.param("daddr").split(",");
        String a = from[1] + "," + from[0] + ",0", b = to[1] + "," + to[0] + ",0";
        double km = Media.km(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]), Double.parseDouble(to[1]));
        call.contentType = "application/vnd.google-earth.kml+xml";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document>"
                + "<Placemark><name>Plecare</name><Point><coordinates>" + a + "</coordinates></Point></Placemark>"
                + "<Placemark><name>Sosire</name><Point><coordinates>" + b + "</coordinates></Point></Placemark>"
                + "<Placemark><name>Traseu</name><description>" + String.format(Locale.US, "%.1f km", km) + "</description>"
                + "<LineString><coordinates>" + a + " " + b + "</coordinates></LineString></Placemark></Document></kml>";
    }

    private JSONObject locations(Map<String, String> p) throws Exception {
        boolean here = Media.given(p.get("arg2")) && Media.given(p.get("arg3"));
        double lat = Media.num(p.get("arg2"), Double.NaN), lon = Media.num(p.get("arg3"), Double.NaN);
        if (here && (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180))
            return Backend.error(22, "Coordonate invalide");
        String by = p.get("arg8");
        if (Media.given(by) && !by.matches("rating|rating_pret")) return Backend.error(23, "Criteriu de sortare necunoscut");
        double radius = Media.num(p.get("arg4"), Double.MAX_VALUE);
        String title = Media.given(p.get("arg11")) ? p.get("arg11").trim().toLowerCase(Locale.ROOT) : null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : places.values()) {
            if (l.optBoolean("inactive")) continue;
            if (Media.given(p.get("arg1")) && !p.get("arg1").equals(l.getString("id_location_category"))) continue;
            JSONObject row = row(l, here ? Media.km(lat, lon, l.getDouble("latitude"), l.getDouble("longitude")) : -1);
            if (here && row.getDouble("distance") > radius) continue;
            if (!listed(p.get("arg5"), Math.round(row.getDouble("rating_pret")))) continue;
            if (!listed(p.get("arg6"), Math.round(row.getDouble("rating")))) continue;
            if ("1".equals(p.get("arg7")) && row.getInt("has_promotion") == 0) continue;
            if (title != null && !l.getString("title").toLowerCase(Locale.ROOT).contains(title)) continue;
            if ("1".equals(p.get("arg16")) && !openNow(l.getString("working_hours"))) continue;
            found.add(row);
        }
        Comparator<JSONObject> c = Media.given(by)
                ? Comparator.comparingDouble((JSONObject r) -> r.optDouble(by))
                : Comparator.comparingDouble((JSONObject r) -> r.optDouble("distance", 0));
        if (Media.given(by) && !"asc".equalsIgnoreCase(p.get("arg12"))) c = c.reversed();
        found.sort(c.thenComparing(r -> r.optString("id")));
        int limit = (int) Media.whole(p.get("arg10"), 20), pageNo = (int) Math.max(1, Media.whole(p.get("arg9"), 1));
        JSONArray items = new JSONArray();
        for (int i = (pageNo - 1) * limit; i < Math.min(found.size(), pageNo * limit); i++) items.put(found.get(i));
        return Backend.ok(new JSONObject().put("totalItemsCount", found.size()).put("items", items));
    }

    private static boolean listed(String csv, long v) {
        if (!Media.given(csv)) return true;
        for (String s : csv.split(",")) if (s.trim().equals(String.valueOf(v))) return true;
        return false;
    }

    /** Open at this moment, by the "luni-vineri:HH:MM-HH:MM, sambata:..., duminica:..." hours text. */
    static boolean openNow(String hours) {
        if (hours == null) return false;
        if (hours.toUpperCase(Locale.ROOT).contains("NON-STOP")) return true;
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Europe/Bucharest"));
        String day = now.getDayOfWeek() == DayOfWeek.SUNDAY ? "duminica" : now.getDayOfWeek() == DayOfWeek.SATURDAY ? "sambata" : "luni-vineri";
        for (String part : hours.split(",")) {
            if (!part.trim().startsWith(day)) continue;
            Matcher t = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})").matcher(part);
            if (!t.find()) return false;
            int m = now.getHour() * 60 + now.getMinute();
            return m >= Integer.parseInt(t.group(1)) * 60 + Integer.parseInt(t.group(2))
                    && m < Integer.parseInt(t.group(3)) * 60 + Integer.parseInt(t.group(4));
        }
        return false;
    }

    private String categoryTitle(String id) throws Exception {
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getString("id").equals(id)) return categories.getJSONObject(i).getString("title");
        return "";
    }

    private List<JSONObject> activePromotions(String placeId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String now = date().format(System.currentTimeMillis());
        for (JSONObject pr : promotions)
            if ((placeId == null || pr.getString("id_location").equals(placeId)) && pr.getString("start").compareTo(now) <= 0
                    && pr.getString("end").compareTo(now) >= 0 && places.containsKey(pr.getString("id_location"))) out.add(pr);
        return out;
    }

    /** A list row: the place's own fields with its ratings worked out from its comments. */
    private JSONObject row(JSONObject l, double km) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"id", "id_location_category", "title", "latitude", "longitude", "address"}) r.put(k, l.get(k));
        r.put("category_title", categoryTitle(l.getString("id_location_category")))
                .put("image", base + "location/image/" + l.getString("id") + "/0?w=160&h=120").put("display_image_v2", 1);
        if (km >= 0) r.put("distance", String.format(Locale.ROOT, "%.3f", km));
        JSONArray cs = l.getJSONArray("comentarii");
        double stars = 0, price = 0;
        int n = 0, np = 0;
        for (int i = 0; i < cs.length(); i++) {
            double s = Media.num(cs.getJSONObject(i).optString("rating"), 0), pr = Media.num(cs.getJSONObject(i).optString("rating_pret"), 0);
            if (s > 0) { stars += s; n++; }
            if (pr > 0) { price += pr; np++; }
        }
        r.put("rating", String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : stars / n))
                .put("rating_pret", np == 0 ? 0 : Math.round(price / np * 10) / 10.0)
                .put("total_comentarii", String.valueOf(cs.length()));
        List<JSONObject> promos = activePromotions(l.getString("id"));
        r.put("promovat", promos.isEmpty() ? "0" : "1").put("has_promotion", promos.isEmpty() ? 0 : 1)
                .put("promotion_title", promos.isEmpty() ? "" : promos.get(0).getString("title"));
        return r;
    }

    private JSONObject full(JSONObject l) throws Exception {
        JSONObject d = row(l, -1);
        for (String k : new String[]{"id_location_city", "city", "id_location_county", "county", "imei", "street", "street_no",
                "description", "working_hours", "saved", "updated", "comentarii", "email", "fax", "phone", "website", "product", "service"})
            d.put(k, l.get(k));
        d.put("category", d.getString("category_title"));
        JSONArray images = new JSONArray(), promos = new JSONArray();
        for (int n = 0; n < l.optInt("photos", 1); n++) images.put(base + "location/image/" + l.getString("id") + "/" + n + "?w=640&h=480");
        for (JSONObject pr : activePromotions(l.getString("id"))) promos.put(pr.getString("title"));
        return d.put("images", images).put("promotion", promos);
    }

    private JSONObject promotionsNear(Map<String, String> p) throws Exception {
        double lat = Media.num(p.get("arg1"), Double.NaN), lon = Media.num(p.get("arg2"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Backend.error(22, "Coordonate invalide");
        double radius = Media.num(p.get("arg3"), Double.MAX_VALUE);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pr : activePromotions(null)) {
            JSONObject l = places.get(pr.getString("id_location"));
            double km = Media.km(lat, lon, l.getDouble("latitude"), l.getDouble("longitude"));
            if (km > radius || l.optBoolean("inactive")) continue;
            JSONObject o = new JSONObject(pr.toString()).put("distance", String.format(Locale.ROOT, "%.3f", km))
                    .put("image", base + "location/image/promo" + pr.getString("id") + "?w=320&h=240")
                    .put("saved", pr.getString("start")).put("updated", pr.getString("start")).put("deleted", "0");
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> o.optDouble("distance")));
        return Backend.ok(new JSONArray(out));
    }

    private static SimpleDateFormat date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /** addLocation: category, title, address, description, email, website, phone, lat, lon, push token. */
    private JSONObject add(Map<String, String> p) throws Exception {
        String[] v = new String[ADD_FIELDS.length];
        for (int i = 0; i < v.length; i++) v[i] = p.getOrDefault(ADD_FIELDS[i], "").trim();
        if (categoryTitle(v[0]).isEmpty()) return Backend.error(24, "Categorie necunoscuta");
        if (v[1].isEmpty()) return Backend.error(25, "Titlul lipseste");
        double lat = Media.num(v[7], Double.NaN), lon = Media.num(v[8], Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Backend.error(22, "Coordonate invalide");
        String id = String.valueOf(nextPlace++), now = date().format(System.currentTimeMillis());
        JSONObject l = new JSONObject().put("id", id).put("id_location_category", v[0]).put("title", v[1]).put("address", v[2])
                .put("street", v[2]).put("street_no", "").put("id_location_city", "").put("city", "").put("id_location_county", "")
                .put("county", "").put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon)).put("working_hours", "")
                .put("description", v[3]).put("imei", "").put("photos", 1)
                .put("email", v[4].isEmpty() ? new JSONArray() : new JSONArray().put(v[4])).put("fax", new JSONArray())
                .put("phone", new JSONArray().put(v[6]).put("")).put("website", v[5].isEmpty() ? new JSONArray() : new JSONArray().put(v[5]))
                .put("product", new JSONArray()).put("service", new JSONArray()).put("saved", now).put("updated", now)
                .put("comentarii", new JSONArray());
        places.put(id, l);
        return Backend.ok(new JSONObject().put("id", id));
    }

    /**
     * editLocation: id, inactivate, name, category, county, town, street, street no, lat, lon, hours,
     * phone, email, website, comment. Every value sent replaces the place's; "inactivate" closes it.
     */
    private JSONObject edit(Map<String, String> p) throws Exception {
        String[] v = new String[EDIT_FIELDS.length];
        for (int i = 0; i < v.length; i++) v[i] = p.getOrDefault(EDIT_FIELDS[i], "").trim();
        JSONObject l = places.get(v[0]);
        if (l == null) return Backend.error(21, "Locatia nu exista");
        if (!v[3].isEmpty() && categoryTitle(v[3]).isEmpty()) return Backend.error(24, "Categorie necunoscuta");
        if (v[1].equals("1") || v[1].equalsIgnoreCase("true")) l.put("inactive", true);
        String[] keys = {null, null, "title", "id_location_category", "county", "city", "street", "street_no", "latitude", "longitude", "working_hours"};
        for (int i = 2; i < keys.length; i++) if (!v[i].isEmpty()) l.put(keys[i], v[i]);
        if (!v[8].isEmpty() && Double.isNaN(Media.num(v[8], Double.NaN))) return Backend.error(22, "Coordonate invalide");
        if (!v[11].isEmpty()) l.put("phone", new JSONArray().put(v[11]).put(l.getJSONArray("phone").optString(1, "")));
        if (!v[12].isEmpty()) l.put("email", new JSONArray().put(v[12]));
        if (!v[13].isEmpty()) l.put("website", new JSONArray().put(v[13]));
        l.put("address", (l.getString("street") + " " + l.getString("street_no")).trim() + (l.getString("city").isEmpty() ? "" : ", " + l.getString("city")));
        l.put("updated", date().format(System.currentTimeMillis()));
        if (!v[14].isEmpty()) l.put("edit_note", v[14]);
        return Backend.ok(new JSONObject().put("id", v[0]));
    }

    /** A comment on a place (comments/ addComment); moves the place's ratings. */
    synchronized JSONObject comment(String placeId, String name, String email, String title, String text, int stars, int price) throws Exception {
        JSONObject l = places.get(placeId);
        JSONObject c = new JSONObject().put("id", nextComment++).put("title", title).put("content", text)
                .put("date", date().format(System.currentTimeMillis())).put("rating", String.valueOf(stars))
                .put("rating_pret", String.valueOf(price)).put("da", "0").put("nu", "0").put("status", "1")
                .put("id_object", placeId).put("id_category", l.getString("id_location_category")).put("sursa", "app")
                .put("nume", name).put("email", email);
        l.getJSONArray("comentarii").put(c);
        return c;
    }

    synchronized JSONArray comments(String placeId) throws Exception {
        JSONObject l = places.get(placeId);
        return l == null ? null : l.getJSONArray("comentarii");
    }
}
