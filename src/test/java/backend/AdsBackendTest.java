package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The ads marketplace and places areas of the backend stand-in, through HTTP. */
public class AdsBackendTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.standard().start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** POSTs the form to one area and returns {"status": http status, "body": reply}. */
    static JSONObject post(Backend b, String area, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(b.baseUrl() + area + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(out);
        }
        return new JSONObject().put("status", status).put("body", new JSONObject(out.toString("UTF-8")).getJSONObject("response"));
    }

    /** POSTs text parts and one file part as multipart/form-data, as the app sends photos. */
    static JSONObject postWithPhoto(Backend backend, String area, String part, byte[] photo, String... kv) throws Exception {
        String boundary = "----test" + System.nanoTime();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2)
            b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        b.write(photo);
        b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + area + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }

    private JSONObject call(String area, String... kv) throws Exception {
        return post(backend, area, kv).getJSONObject("body");
    }

    @Test
    public void searchFiltersSortsAndPages() throws Exception {
        // diesel cars up to 20000 EUR: six seeded ads; by price ascending, the second page of two
        JSONObject data = call("vehicle", "method", "search", "arg4", "20000", "arg9", "2", "arg14", "2",
                "arg15", "price", "arg16", "ASC", "arg17", "2", "arg18", "2").getJSONObject("data");
        assertEquals(6, data.getInt("totalItemsCount"));
        JSONArray items = data.getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals(11900, items.getJSONObject(0).getInt("price"));
        assertEquals(13500, items.getJSONObject(1).getInt("price"));
        assertTrue(items.getJSONObject(0).getJSONArray("image").getJSONObject(0).getString("url").startsWith("http://"));

        // a model series stands for its models; an unknown sort field is refused
        JSONObject series = call("vehicle", "method", "search", "arg1", "11", "arg2", "bmw-seria-3").getJSONObject("data");
        assertEquals(1, series.getInt("totalItemsCount"));
        assertEquals("1005", series.getJSONArray("items").getJSONObject(0).getString("id"));
        assertEquals("error", call("vehicle", "method", "search", "arg15", "colour").getString("status"));

        // with no sort asked for, newest first, except an ad whose promotion was paid
        JSONArray plain = call("vehicle", "method", "search", "arg14", "2").getJSONObject("data").getJSONArray("items");
        assertEquals("1010", plain.getJSONObject(0).getString("id"));
        backend.<VehicleArea>area("vehicle").markPromotionPaid("1001", 1);
        plain = call("vehicle", "method", "search", "arg14", "2").getJSONObject("data").getJSONArray("items");
        assertEquals("1001", plain.getJSONObject(0).getString("id"));
    }

    @Test
    public void publishedAdIsFoundAndCountsForSavedSearch() throws Exception {
        String url = backend.baseUrl() + "vehicle/?method=search&arg1=7&arg14=2";
        String token = call("vehicle", "method", "saveUserSearchCriterion", "arg1", url, "arg2", "push-1").getString("data");
        assertEquals(0, call("vehicle", "method", "getUpdatesByToken", "arg1", token).getInt("data"));

        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 13, 10, 45, 45, 4};
        String id = postWithPhoto(backend, "vehicle", "image0", photo, "method", "addAd", "arg1", "7", "arg2", "702", "arg3", "2", "arg7", "1", "arg9", "7300",
                "arg10", "2020", "arg11", "41000", "arg14", "0722333444").getJSONObject("data").getString("id_ad");
        assertEquals(1, call("vehicle", "method", "getUpdatesByToken", "arg1", token).getInt("data"));
        JSONObject ad = call("vehicle", "method", "getAdById", "arg1", id, "arg2", "1", "arg3", "720x1280").getJSONObject("data");
        assertEquals("Dacia Sandero", ad.getString("title"));
        String big = ad.getJSONArray("images").getJSONArray(0).getJSONObject(1).getString("url");
        try (InputStream in = new URL(big).openStream()) {
            assertTrue(java.util.Arrays.equals(photo, in.readAllBytes()));
        }
        assertEquals(3, call("vehicle", "method", "search", "arg1", "7").getJSONObject("data").getInt("totalItemsCount"));

        call("vehicle", "method", "deleteToken", "arg1", token);
        assertEquals("error", call("vehicle", "method", "getUpdatesByToken", "arg1", token).getString("status"));
    }

    @Test
    public void locationsWithinRadiusByDistance() throws Exception {
        JSONObject near = call("location", "method", "getLocations", "arg1", "10", "arg2", "44.4268", "arg3", "26.1025",
                "arg4", "10", "arg9", "1", "arg10", "20").getJSONObject("data");
        assertEquals(2, near.getInt("totalItemsCount"));
        JSONArray items = near.getJSONArray("items");
        assertEquals("502", items.getJSONObject(0).getString("id"));
        assertEquals("501", items.getJSONObject(1).getString("id"));
        assertEquals(6.1, items.getJSONObject(0).getDouble("distance"), 0.2);

        JSONObject wider = call("location", "method", "getLocations", "arg1", "10", "arg2", "44.4268", "arg3", "26.1025",
                "arg4", "100").getJSONObject("data");
        assertEquals(3, wider.getInt("totalItemsCount"));
        assertEquals("error", call("location", "method", "getLocations", "arg2", "north", "arg3", "26.1").getString("status"));
    }

    @Test
    public void commentMovesRating() throws Exception {
        JSONObject before = call("location", "method", "getLocationById", "arg1", "503").getJSONObject("data");
        assertEquals("5.0", before.getString("rating"));

        assertEquals("error", call("comments", "method", "addComment", "arg1", "503", "arg2", "Dan", "arg5", "Bine",
                "arg6", "9", "arg7", "2").getString("status"));
        JSONObject added = call("comments", "method", "addComment", "arg1", "503", "arg2", "Dan", "arg3", "dan@mail.example",
                "arg4", "Lent", "arg5", "Am asteptat o ora.", "arg6", "3", "arg7", "3");
        assertTrue(added.getString("message").contains("succes"));

        JSONObject after = call("location", "method", "getLocationById", "arg1", "503").getJSONObject("data");
        assertEquals("4.0", after.getString("rating"));
        assertEquals(2.0, after.getDouble("rating_pret"), 0.001);
        assertEquals("2", after.getString("total_comentarii"));
        JSONArray page = call("comments", "method", "getComments", "arg1", "503", "arg2", "1", "arg3", "20").getJSONArray("data");
        assertEquals("Lent", page.getJSONObject(0).getString("title"));
    }
}
