package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The car-services areas of the backend, called over HTTP as the app calls them. */
public class MstdServicesTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.standard().start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private byte[] call(String verb, String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        boolean post = verb.equals("POST");
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path
                : backend.baseUrl() + path + (post || q.length() == 0 ? "" : "?" + q)).openConnection();
        c.setRequestMethod(verb);
        c.setRequestProperty("apikey", "test");
        if (post) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(q.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toByteArray();
        }
    }

    private JSONObject get(String path, String... kv) throws Exception {
        return new JSONObject(new String(call("GET", path, kv), StandardCharsets.UTF_8)).getJSONObject("response");
    }

    private static Set<Integer> codes(JSONArray errors) throws Exception {
        Set<Integer> out = new HashSet<>();
        for (int i = 0; i < errors.length(); i++) out.add(errors.getJSONObject(i).getInt("code"));
        return out;
    }

    /** A valid CNP for a birth date (control digit computed as the app checks it). */
    private static String cnp(int sex, LocalDate born) {
        String s = sex + String.format("%02d%02d%02d", born.getYear() % 100, born.getMonthValue(), born.getDayOfMonth()) + "40123";
        String w = "279146358279";
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (s.charAt(i) - '0') * (w.charAt(i) - '0');
        return s + (sum % 11 == 10 ? 1 : sum % 11);
    }

    @Test
    public void menuComesFromDataWithUpdateOfferAndIconArchive() throws Exception {
        JSONObject data = get("frontend/", "method", "menuItems", "screen_width", "720", "screen_height", "1280", "version_code", "1").getJSONObject("data");
        JSONArray items = data.getJSONArray("menu_items");
        assertEquals(MstdKit.data("mstd_menu.json").getJSONArray("items").length(), items.length());
        JSONObject evaluation = null;
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getInt("action") == 43) evaluation = items.getJSONObject(i);
        assertEquals(2, evaluation.getInt("messageType"));
        JSONArray newer = get("frontend/", "method", "menuItems", "screen_width", "720", "version_code", "9").getJSONObject("data").getJSONArray("menu_items");
        for (int i = 0; i < newer.length(); i++) assertEquals(0, newer.getJSONObject(i).getInt("messageType"));

        String icon = evaluation.getString("icon");
        String fileName = icon.substring(icon.indexOf("frontend/") + "frontend/".length());
        boolean found = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(call("GET", data.getString("icons_archive_url"))))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.getName().equals(fileName)) continue;
                byte[] png = zip.readAllBytes();
                found = png[1] == 'P' && png[2] == 'N' && png[3] == 'G' && png[19] == 120; // 720 / 6 pixels wide
            }
        }
        assertTrue(found);
    }

    @Test
    public void payFineChecksFieldsComputesCommissionAndOnlyPaymentShowsOrder() throws Exception {
        String today = LocalDate.now(MstdKit.ZONE).toString();
        String[] fine = {"method", "payFine", "district-id", "10", "institution-id", "1001", "fine-type", "1", "name", "Ion Popescu",
                "address", "Str. Lunga nr. 10, Bucuresti", "cnp", cnp(1, LocalDate.of(1980, 4, 2)), "email", "ion@mail.example",
                "phone", "0722000111", "batch", "CP", "serial", "1234567", "release-date", today, "notice-date", today, "reduced-amount", "200.0"};
        String[] bad = fine.clone();
        bad[13] = "1800101000000";
        bad[bad.length - 1] = "20";
        JSONObject refused = new JSONObject(new String(call("POST", "fines/", bad), StandardCharsets.UTF_8)).getJSONObject("response");
        assertEquals("error", refused.getString("status"));
        assertEquals(Set.of(302, 310), codes(refused.getJSONObject("data").getJSONArray("fines")));

        int id = new JSONObject(new String(call("POST", "fines/", fine), StandardCharsets.UTF_8)).getJSONObject("response").getJSONObject("data").getInt("id");
        assertEquals("error", get("fines/", "method", "getFineData", "fineId", "" + id).getString("status"));
        FinesArea fines = backend.area("fines");
        assertFalse(fines.markPaid(id)); // terms not accepted yet
        get("fines/", "method", "saveTerms", "fine-id", "" + id);
        assertTrue(fines.markPaid(id));
        JSONObject paid = get("fines/", "method", "getFineData", "fineId", "" + id).getJSONObject("data");
        assertEquals("10.00", paid.getString("commission"));
        assertEquals("210.00", paid.getString("total"));
    }

    @Test
    public void roadAssistanceOrderPricesVoucherOnceAndGetsNewIds() throws Exception {
        String start = LocalDate.now(MstdKit.ZONE).plusDays(5).toString();
        String[] order = {"method", "placeOrder", "card_type", "2", "card_id", "21", "payment_type", "0", "voucher", "ANUAL20",
                "car_number", "B 123 ABC", "car_type_id", "1", "car_brand_id", "7", "car_model_name", "Logan", "car_year", "2015",
                "car_seats", "5", "car_color_id", "3", "client_type_id", "1", "user_type", "0", "contact_last_name", "Popescu",
                "contact_first_name", "Ion", "client_cnp", cnp(1, LocalDate.of(1980, 4, 2)), "client_county_id", "10",
                "client_city_name", "Bucuresti", "contact_phone", "0722000111", "contact_email", "ion@mail.example", "start_date", start};
        JSONObject first = get("asigurari/", order).getJSONObject("data");
        assertEquals("99.20", first.getString("price")); // 129 reduced - 20% of the 149 list price

        JSONObject again = get("asigurari/", order);
        assertEquals(Set.of(403), codes(again.getJSONArray("data")));
        order[9] = "";
        JSONObject second = get("asigurari/", order).getJSONObject("data");
        assertNotEquals(first.getString("order_id"), second.getString("order_id"));
        assertEquals("129.00", second.getString("price"));

        JSONObject step1 = get("asigurari/", "method", "validateStep", "step", "1", "car_number", "XX12", "car_type_id", "1", "car_brand_id", "7",
                "car_model_name", "Logan", "car_year", "2015", "car_seats", "5", "car_color_id", "3", "client_type_id", "0");
        assertEquals(Set.of(425), codes(step1.getJSONArray("data")));
    }

    @Test
    public void travelOffersFollowTariffTableAndOrderNeedsPayment() throws Exception {
        LocalDate start = LocalDate.now(MstdKit.ZONE).plusDays(10);
        String adult = cnp(1, start.minusYears(35)), child = cnp(6, start.minusYears(10));
        String[] trip = {"region", "Europa", "destinationCountryCode", "IT", "purpose", "Turism", "startDate", start.toString(),
                "period", "6", "travellerTypeName", "familie", "travelersNumber", "2", "email", "ana@mail.example", "phone", "0733000222",
                "users[0][lastname]", "Pop", "users[0][firstname]", "Ana", "users[0][cnp]", adult, "users[0][id_type]", "ci",
                "users[0][seria_ci]", "RX", "users[0][nr_ci]", "123456", "users[0][dangerousSports]", "0", "users[0][district_id]", "14",
                "users[0][locality_id]", "1401", "users[0][street]", "Dorobantilor", "users[0][streetNo]", "5",
                "users[1][lastname]", "Pop", "users[1][firstname]", "Dan", "users[1][cnp]", child, "users[1][id_type]", "pasaport",
                "users[1][seria_ci]", "", "users[1][nr_ci]", "055512345", "users[1][dangerousSports]", "0", "users[1][district_id]", "14",
                "users[1][locality_id]", "1401", "users[1][street]", "Dorobantilor", "users[1][streetNo]", "5"};
        String[] offersCall = new String[trip.length + 4];
        System.arraycopy(trip, 0, offersCall, 0, trip.length);
        offersCall[trip.length] = "method"; offersCall[trip.length + 1] = "getOffers";
        offersCall[trip.length + 2] = "insuredAmount"; offersCall[trip.length + 3] = "30000";
        JSONArray offers = get("travel/", offersCall).getJSONArray("data");
        // 7 days at 0.75 EUR: adult 5.25 + child (half) 2.625, family factor 0.9 = 7.09; insurer 2 asks 0.92 of it
        assertEquals("7.09", offers.getJSONObject(0).getString("Price"));
        assertEquals("6.52", offers.getJSONObject(1).getString("Price"));

        JSONObject chosen = offers.getJSONObject(1);
        String[] save = new String[offersCall.length + 8];
        System.arraycopy(offersCall, 0, save, 0, offersCall.length);
        save[trip.length + 1] = "saveTravelData";
        String[] more = {"travelObject_id", chosen.getString("travelObject_id"), "offer_id", chosen.getString("offer_id"), "insurerId", chosen.getString("InsurerId"), "luggage", ""};
        System.arraycopy(more, 0, save, offersCall.length, more.length);
        String id = get("travel/", save).getJSONObject("data").getString("id");
        assertEquals("error", get("travel/", "method", "getOrderData", "id", id).getString("status"));
        assertTrue(((TravelArea) backend.area("travel")).markPaid(id));
        assertEquals("ok", get("travel/", "method", "getOrderData", "id", id).getString("status"));
    }

    @Test
    public void vehicleEvaluationIsComputedFromInputs() throws Exception {
        String[] order = {"method", "saveData", "manufacturerId", "1", "manufacturerSlug", "dacia", "modelId", "11", "modelName", "Logan II",
                "generationId", "111", "year", "2016", "month", "6", "engineTitle", "1.5 dCi 90 CP", "engineFuel", "Diesel", "mileage", "90000",
                "yearlyMileage", "15000", "cityPercentage", "50", "howManyYears", "5", "service", "2", "parts", "2", "chassisId", "1",
                "equipmentId", "1112", "ageRange", "medium", "county", "Cluj", "email", "eva@mail.example", "phone", "0744000333", "options[nav]", "1"};
        JSONObject saved = get("vezicatface/", order).getJSONObject("data");
        String[] prices = {"method", "getPrices", "order-id", saved.getString("id"), "manufacturer-id", "1", "model-id", "11", "generation-id", "111",
                "year", "2016", "month", "6", "engine-title", "1.5 dCi 90 CP", "engine-fuel", "Diesel", "mileage", "90000", "yearly-mileage", "15000",
                "city-percentage", "50", "how-many-years", "5", "service", "2", "parts", "2", "chassis-id", "1", "chassi-id", "1",
                "equipment-id", "1112", "age-range", "medium", "county", "Cluj", "email", "eva@mail.example", "phone", "0744000333", "options[nav]", "1"};
        JSONObject low = get("vezicatface/", prices).getJSONObject("data");
        assertEquals("1", low.getJSONObject("available_options").getJSONObject("value").getString("nav"));
        assertEquals("0", low.getJSONObject("available_options").getJSONObject("value").getString("ac"));
        prices[19] = "250000";
        JSONObject high = get("vezicatface/", prices).getJSONObject("data");
        int lowPrice = Integer.parseInt(low.getJSONObject("premium_price").getString("value").replaceAll("\\D", ""));
        int highPrice = Integer.parseInt(high.getJSONObject("premium_price").getString("value").replaceAll("\\D", ""));
        assertTrue(highPrice < lowPrice);
    }
}
