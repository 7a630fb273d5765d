/*
 * Shared helpers of the backend areas that stand in for the car-services modules' web services
 * (frontend/, static/, fines/, asigurari/, travel/, bridge/, vezicatface/, hello/): the county and
 * locality catalogue, the checks those services apply to personal data (CNP, e-mail, phone, plate),
 * the reply shapes their screens read, and the placeholder PNG images they serve.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

final class MstdKit {
    private MstdKit() {}

    static final ZoneId ZONE = ZoneId.of("Europe/Bucharest");
    private static final Map<String, JSONObject> DATA = new HashMap<>();

    /** A data file of stubs/server/data/, read once. */
    static synchronized JSONObject data(String name) throws Exception {
        JSONObject o = DATA.get(name);
        if (o == null) DATA.put(name, o = Backend.dataObject(name));
        return o;
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    /** A parameter, trimmed; "" when absent. */
    static String p(Backend.Call call, String name) {
        String v = call.param(name);
        return v == null ? "" : v.trim();
    }

    static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    static double dbl(String s, double dflt) {
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (Exception e) { return dflt; }
    }

    /** Two decimals, dot separated, no grouping ("12.50"). */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
    }

    /** yyyy-MM-dd (any time part after it is ignored) or dd.MM.yyyy; null when neither. */
    static LocalDate date(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            if (s.length() >= 10 && s.charAt(4) == '-') return LocalDate.parse(s.substring(0, 10));
            if (s.length() >= 10 && s.charAt(2) == '.') return LocalDate.parse(s.substring(0, 10), DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        } catch (Exception e) {
            // not a date
        }
        return null;
    }

    // ---- replies ----

    /** {"code":..,"message":..}, one entry of a validation error list. */
    static JSONObject err(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A failed call whose data is its list of field errors: {"response":{"status":"error","message","data":[..]}}. */
    static JSONObject fail(String message, Object data) throws Exception {
        JSONObject r = new JSONObject().put("status", "error").put("message", message);
        if (data != null) r.put("data", data);
        return new JSONObject().put("response", r);
    }

    /** The reply of a validation: ok with an empty list, or the list of errors. */
    static JSONObject verdict(JSONArray errors) throws Exception {
        return errors.length() == 0 ? Backend.ok(new JSONArray())
                : fail("Datele introduse nu sunt corecte.", errors);
    }

    // ---- places ----

    /** The counties as objects {id, name, code, cities:[{id, name}]}. */
    static synchronized JSONArray counties() throws Exception {
        JSONObject places = data("mstd_places.json");
        JSONArray out = places.optJSONArray("expanded");
        if (out != null) return out;
        out = new JSONArray();
        JSONArray raw = places.getJSONArray("counties");
        for (int i = 0; i < raw.length(); i++) {
            JSONArray c = raw.getJSONArray(i);
            JSONArray cities = new JSONArray(), names = c.getJSONArray(3);
            for (int k = 0; k < names.length(); k++)
                cities.put(new JSONObject().put("id", c.getInt(0) * 100 + k + 1).put("name", names.getString(k)));
            out.put(new JSONObject().put("id", c.getInt(0)).put("name", c.getString(1)).put("code", c.getString(2)).put("cities", cities));
        }
        places.put("expanded", out);
        return out;
    }

    static JSONObject county(String id) throws Exception {
        JSONArray all = counties();
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id.trim())) return all.getJSONObject(i);
        return null;
    }

    static JSONObject countyNamed(String name) throws Exception {
        JSONArray all = counties();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("name").equalsIgnoreCase(name.trim())) return all.getJSONObject(i);
        return null;
    }

    /** A locality by id, anywhere when county is null. */
    static JSONObject city(JSONObject county, String id) throws Exception {
        JSONArray all = counties();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (county != null && c.getInt("id") != county.getInt("id")) continue;
            JSONArray cities = c.getJSONArray("cities");
            for (int k = 0; k < cities.length(); k++)
                if (String.valueOf(cities.getJSONObject(k).getInt("id")).equals(id.trim())) return cities.getJSONObject(k);
        }
        return null;
    }

    // ---- personal data ----

    /** A Romanian personal numeric code: 13 digits, a real birth date and the control digit. */
    static boolean cnp(String s) {
        if (s == null || !s.matches("[1-9]\\d{2}(0\\d|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{6}")) return false;
        String w = "279146358279";
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (s.charAt(i) - '0') * (w.charAt(i) - '0');
        int c = sum % 11 == 10 ? 1 : sum % 11;
        return c == s.charAt(12) - '0' && birth(s) != null;
    }

    /** The birth date a CNP holds, or null. */
    static LocalDate birth(String s) {
        try {
            int yy = Integer.parseInt(s.substring(1, 3)), sex = s.charAt(0) - '0';
            int century = sex <= 2 ? 1900 : sex <= 4 ? 1800 : sex <= 6 ? 2000 : (yy > today().getYear() % 100 ? 1900 : 2000);
            return LocalDate.of(century + yy, Integer.parseInt(s.substring(3, 5)), Integer.parseInt(s.substring(5, 7)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Full years of age on a day, from a CNP; -1 when it holds no date. */
    static int age(String cnp, LocalDate on) {
        LocalDate b = cnp == null ? null : birth(cnp);
        return b == null ? -1 : java.time.Period.between(b, on).getYears();
    }

    static boolean email(String s) {
        return s != null && s.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** Ten digits starting with 0 (spaces, dots and dashes ignored). */
    static boolean phone(String s) {
        return s != null && s.replaceAll("[ .-]", "").matches("0\\d{9}");
    }

    /** A Romanian registration number: county code, 2 digits (B: 2-3) and 3 letters, or a temporary number. */
    static boolean plate(String s) throws Exception {
        if (s == null) return false;
        String p = s.replaceAll("[ -]", "").toUpperCase(Locale.ROOT);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Z]{1,2})(\\d{2,6})([A-Z]{0,3})").matcher(p);
        if (!m.matches()) return false;
        boolean code = false;
        JSONArray all = counties();
        for (int i = 0; i < all.length(); i++) code |= all.getJSONObject(i).getString("code").equals(m.group(1));
        String digits = m.group(2), letters = m.group(3);
        if (!code) return false;
        if (letters.length() == 3) return digits.length() == 2 || (m.group(1).equals("B") && digits.length() == 3);
        return letters.isEmpty() && digits.length() >= 3;
    }

    // ---- images ----

    /** A square PNG of one solid colour. */
    static byte[] png(int size, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16); row[2 + x * 3] = (byte) (rgb >> 8); row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A mid-tone colour told apart by name. */
    static int colour(String name) {
        int h = name.hashCode() * 0x9E3779B1;
        return ((60 + (h & 0x7f)) << 16) | ((60 + ((h >>> 8) & 0x7f)) << 8) | (60 + ((h >>> 16) & 0x7f));
    }

    /** The same colour, darker (a pressed state). */
    static int darker(int rgb) {
        return (((rgb >> 16) & 0xff) * 6 / 10 << 16) | (((rgb >> 8) & 0xff) * 6 / 10 << 8) | ((rgb & 0xff) * 6 / 10);
    }

    /** Serves a placeholder image: a PNG square of the name's colour. */
    static byte[] image(Backend.Call call, String name, int size) throws Exception {
        call.contentType = "image/png";
        return png(size, colour(name));
    }
}
