package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The account, my-car, RCA, vignette and credit areas of the backend stand-in, through HTTP. */
public class SollenoBackendTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.standard().start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Sends the form the app's way (GET query, or POST body) and returns {"http", "response"}. */
    private JSONObject send(String verb, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        String url = backend.baseUrl() + path;
        if (verb.equals("GET")) url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("apikey", "YOUR_API_KEY");
        if (verb.equals("POST")) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(out);
        }
        return new JSONObject().put("http", status).put("response", new JSONObject(out.toString("UTF-8")).getJSONObject("response"));
    }

    private JSONObject get(String path, String... kv) throws Exception {
        return send("GET", path, kv).getJSONObject("response");
    }

    private JSONObject post(String path, String... kv) throws Exception {
        return send("POST", path, kv).getJSONObject("response");
    }

    @Test
    public void accountRegisterActivateLoginAndChangePassword() throws Exception {
        JSONObject reg = post("account/", "method", "register", "name", "Ion Pop", "email", "ion@mail.example",
                "password", "parola123", "phone", "0722000111", "facebook-id", "");
        String id = reg.getJSONObject("data").getString("id_user");
        Integer.parseInt(id);
        assertEquals("103", post("account/", "method", "register", "name", "Alt Ion", "email", "ION@mail.example",
                "password", "altaparola9", "phone", "", "facebook-id", "").getString("error-code"));

        // not activated yet: the login screen's resend variant
        JSONObject inactive = post("account/", "method", "login", "email", "ion@mail.example", "password", "parola123", "facebook-id", "");
        assertEquals(1, inactive.getInt("activate_resend"));
        assertTrue(backend.<AccountArea>area("account").activate("ion@mail.example"));
        assertEquals("101", post("account/", "method", "login", "email", "ion@mail.example", "password", "parola124",
                "facebook-id", "").getString("error-code"));
        JSONObject user = post("account/", "method", "login", "email", "ion@mail.example", "password", "parola123",
                "facebook-id", "").getJSONObject("data");
        assertEquals(id, user.getString("id_user"));
        assertEquals(1, user.getInt("status"));

        // a wrong old password is 106 and changes nothing; the right one replaces it
        assertEquals("106", post("account/", "method", "changePassword", "id-user", id, "old-password", "parola999",
                "new-password", "nouaparola1").getString("error-code"));
        JSONObject changed = post("account/", "method", "changePassword", "id-user", id, "old-password", "parola123",
                "new-password", "nouaparola1");
        assertFalse(changed.has("error-code"));
        assertTrue(changed.has("message"));
        assertEquals("101", post("account/", "method", "login", "email", "ion@mail.example", "password", "parola123",
                "facebook-id", "").getString("error-code"));
        assertEquals(id, post("account/", "method", "login", "email", "ion@mail.example", "password", "nouaparola1",
                "facebook-id", "").getJSONObject("data").getString("id_user"));
    }

    @Test
    public void myCarJournalRoundTrip() throws Exception {
        JSONObject journal = new JSONObject().put("udid", "dev-1").put("data", new JSONArray()
                .put(new JSONObject().put("table_name", "masinamea__masini").put("modifications", new JSONObject()
                        .put("1", new JSONObject().put("ID", "1").put("nr_inmatriculare", "B12ABC"))
                        .put("2", new JSONObject().put("ID", "2").put("nr_inmatriculare", "CJ07XYZ")))));
        assertEquals(200, send("POST", "mycar/?method=syncData", "arg1", journal.toString()).getInt("http"));
        // later: row 1 edited, row 2 deleted
        journal.put("data", new JSONArray().put(new JSONObject().put("table_name", "masinamea__masini")
                .put("modifications", new JSONObject().put("1", new JSONObject().put("ID", "1").put("nr_inmatriculare", "B99ABC")))
                .put("deletions", new JSONArray().put(2))));
        assertEquals(200, send("POST", "mycar/?method=syncData", "arg1", journal.toString()).getInt("http"));
        // a broken journal is refused with an HTTP error, so the app keeps it
        assertEquals(400, send("POST", "mycar/?method=syncData", "arg1", "{\"udid\":\"dev-1\"}").getInt("http"));

        JSONArray data = post("mycar/?method=getMyCarData", "arg1", "dev-1").getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("masinamea__masini", data.getJSONObject(0).getString("table_name"));
        JSONObject content = data.getJSONObject(0).getJSONObject("content");
        assertEquals(1, content.length());
        JSONArray row = content.getJSONArray("1");
        String plate = null;
        for (int i = 0; i < row.length(); i++)
            if (row.getJSONObject(i).getString("key").equals("nr_inmatriculare")) plate = row.getJSONObject(i).getString("value");
        assertEquals("B99ABC", plate);
        assertEquals(0, post("mycar/?method=getMyCarData", "arg1", "dev-2").getJSONArray("data").length());
    }

    @Test
    public void rcaOfferIsPricedFromTheTablesAndOnlyItsPriceSaves() throws Exception {
        LocalDate start = LocalDate.now(ZoneId.of("Europe/Bucharest")).plusDays(1);
        String[] car = {"method", "getOfferSingle", "type", "PF", "cnpOrCui", "1850315123455", "firstDrivingLicenceDate",
                "2005-07-01", "district_id", "1", "category_id", "1", "chassisNr", "UU1LSDAB512345678", "cylindricalCapacity", "1598", "productionYear",
                String.valueOf(start.getYear() - 3), "isLeasing", "FALSE", "insuranceStartDate", start.toString(),
                "previousBMclass", "B0", "activityDomain", "personal", "InsurerName", "Carpati Asigurari", "InsurerCode", "CRP"};
        // 1600 cc band 720 RON, owner aged 30-64 with 5+ licence years, Alba, B0, personal, insurer factor 1.0
        JSONObject twelve = get("payments/", with(car, "periodInMonths", "12", "retired", "TRUE")).getJSONArray("data1").getJSONObject(0);
        assertEquals("720", twelve.getString("Price"));
        assertEquals("648", twelve.getString("DiscountedPrice"));
        JSONObject six = get("payments/", with(car, "periodInMonths", "6", "retired", "FALSE")).getJSONArray("data1").getJSONObject(0);
        assertEquals("396", six.getString("Price"));
        assertEquals("0", six.getString("DiscountedPrice"));
        assertEquals("error", get("payments/", with(car, "periodInMonths", "12", "cnpOrCui", "1850315123456")).getString("status"));

        String offer = twelve.getString("Offert_id");
        String[] order = {"offert_id", offer, "insurerCode", "CRP", "lastname", "Pop", "cnpOrCui", "1850315123455",
                "email", "ion@mail.example", "phone", "0722000111", "street", "Unirii", "streetNo", "3",
                "shipping_street", "Unirii", "shipping_phone", "0722000111", "payment_type", "card"};
        assertEquals("ok", get("payments/", with(order, "method", "getOrder")).getString("status"));
        assertEquals("error", get("payments/", with(order, "method", "saveRCAData", "price", "720")).getString("status"));
        assertEquals("ok", get("payments/", with(order, "method", "saveRCAData", "price", "648")).getString("status"));
        PaymentsArea payments = backend.area("payments");
        assertFalse(payments.order(offer).getBoolean("paid"));
        assertTrue(payments.markPaid(offer));
    }

    @Test
    public void vignettePriceAndPaidVignetteFoundByPlate() throws Exception {
        JSONArray rows = new JSONArray(get("services/", "method", "getVignettePrices", "arg1", "1").getString("data"));
        JSONObject month = null;
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("availability").equals("3")) month = rows.getJSONObject(i);
        // 7 EUR at 4.9755 RON plus 2.5 % card commission; by SMS 7 EUR plus the 0.5 EUR fee
        assertEquals(35.70, month.getDouble("price"), 0.001);
        assertEquals(7.5, month.getDouble("sms_price"), 0.001);
        assertEquals("A30", month.getString("sms_category"));
        assertEquals("", get("services/", "method", "searchVignette", "arg1", "B12ABC").getString("data"));

        long today = LocalDate.now(ZoneId.of("Europe/Bucharest")).atStartOfDay(ZoneId.of("Europe/Bucharest")).toEpochSecond();
        String[] sms = {"method", "saveVignetteSMS", "arg1", "dev-1", "arg2", "1", "arg3", "1", "arg4", String.valueOf(today + 3600),
                "arg5", "3", "arg6", "B12ABC", "arg7", "Ion Pop", "arg8", "ion@mail.example", "arg9", "0722000111"};
        assertEquals(400, send("GET", "services/", with(sms, "arg5", "5")).getInt("http")); // 90 days: no SMS
        int id = send("GET", "services/", sms).getJSONObject("response").getJSONObject("data").getInt("id_comanda");
        assertEquals("", get("services/", "method", "searchVignette", "arg1", "B12ABC").getString("data"));
        assertTrue(backend.<ServicesArea>area("services").markVignettePaid(id));
        assertEquals(today + 30 * 86400 - 1, Long.parseLong(get("services/", "method", "searchVignette", "arg1", "b 12 abc").getString("data")), 3600);
    }

    @Test
    public void creditInstalmentFollowsTheProductRules() throws Exception {
        // 20000 with 10 % down over 5 years: only the product taking 10 % down; no fees, so DAE = (1 + 9.6 %/12)^12 - 1
        JSONArray offers = get("services/", "method", "searchCredit", "arg1", "1", "arg2", "1", "arg3", "20000.0",
                "arg4", "10", "arg5", "5").getJSONArray("data");
        assertEquals(1, offers.length());
        assertEquals("378.91", offers.getJSONObject(0).getString("rata"));
        assertEquals("10.03", offers.getJSONObject(0).getString("dae"));
        assertEquals(0, get("services/", "method", "searchCredit", "arg1", "1", "arg2", "1", "arg3", "20000.0",
                "arg4", "10", "arg5", "6").getJSONArray("data").length());
    }

    /** The pairs with some keys set to new values (added when absent). */
    private static String[] with(String[] kv, String... changes) {
        java.util.LinkedHashMap<String, String> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        for (int i = 0; i < changes.length; i += 2) m.put(changes[i], changes[i + 1]);
        String[] out = new String[m.size() * 2];
        int i = 0;
        for (java.util.Map.Entry<String, String> e : m.entrySet()) {
            out[i++] = e.getKey();
            out[i++] = e.getValue();
        }
        return out;
    }
}
