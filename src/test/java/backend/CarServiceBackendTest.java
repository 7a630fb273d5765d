package backend;

import static backend.AdsBackendTest.post;
import static backend.AdsBackendTest.postWithPhoto;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The car-service marketplace area of the backend stand-in, through HTTP. */
public class CarServiceBackendTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.standard().start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private JSONObject call(String... kv) throws Exception {
        return post(backend, "carservice", kv).getJSONObject("body");
    }

    @Test
    public void requestGetsOffersThenOneIsAccepted() throws Exception {
        int id = call("method", "makeRequest", "os", "Android", "id-user", "7", "id-category", "61", "title", "Revizie",
                "description", "Revizie 60000 km", "location", "10", "id-locality", "1001", "car-category", "1", "car-make", "7",
                "car-model", "701", "car-cc", "1461", "car-km", "60000", "car-fuel", "2", "contact-phone", "0722111222",
                "itp-valid-for", "", "service-history", "0", "id-subcategory", "").getJSONObject("data").getInt("id_request");
        CarServiceArea area = backend.area("carservice");
        assertEquals(0, call("method", "getOffers", "id-request", "" + id).getJSONArray("data").length());

        // providers in the county that do services answer after their own delays
        area.advanceMinutes(3);
        assertEquals(1, call("method", "getOffers", "id-request", "" + id).getJSONArray("data").length());
        area.advanceMinutes(10);
        JSONArray offers = call("method", "getOffers", "id-request", "" + id).getJSONArray("data");
        assertEquals(2, offers.length());
        JSONObject first = offers.getJSONObject(0);
        assertEquals(450, first.getInt("price"));
        assertEquals("2", first.getString("status"));

        call("method", "acceptOffer", "id-request", "" + id, "id-offer", first.getString("id"), "name", "Ana", "phone", "0722111222",
                "email", "ana@mail.example", "available", "9-17");
        offers = call("method", "getOffers", "id-request", "" + id).getJSONArray("data");
        assertEquals("1", offers.getJSONObject(0).getString("status"));
        assertEquals("3", offers.getJSONObject(1).getString("status"));
        JSONObject mine = call("method", "getRequests", "id-user", "7").getJSONArray("data").getJSONObject(0);
        assertEquals("true", mine.getString("accepted"));
        assertEquals(1, mine.getInt("unread_mesages"));
        assertEquals(400, post(backend, "carservice", "method", "acceptOffer", "id-request", "" + id,
                "id-offer", offers.getJSONObject(1).getString("id"), "name", "Ana", "phone", "0722111222").getInt("status"));
    }

    @Test
    public void photosKeptByNameOrReplaced() throws Exception {
        int id = call("method", "makeRequest", "id-user", "7", "id-category", "60", "location", "14", "id-locality", "1401",
                "contact-phone", "0722111222", "id-subcategory", "305;314;").getJSONObject("data").getInt("id_request");
        postWithPhoto(backend, "carservice", "file0", new byte[]{1, 2}, "method", "upPhoto", "id-request", "" + id, "old-photos", "");
        String first = call("method", "getRequests", "id-user", "7").getJSONArray("data").getJSONObject(0).getJSONArray("photo").getString(0);
        String name = first.substring(first.lastIndexOf('/') + 1);

        // the photo named in old-photos stays beside the new file; "deleteAll" with no file leaves none
        postWithPhoto(backend, "carservice", "file1", new byte[]{3}, "method", "upPhoto", "id-request", "" + id, "old-photos", name);
        assertEquals(2, call("method", "getRequests", "id-user", "7").getJSONArray("data").getJSONObject(0).getJSONArray("photo").length());
        call("method", "upPhoto", "id-request", "" + id, "old-photos", "deleteAll");
        assertEquals(0, call("method", "getRequests", "id-user", "7").getJSONArray("data").getJSONObject(0).getJSONArray("photo").length());
        assertEquals(400, post(backend, "carservice", "method", "makeRequest", "id-user", "7", "id-category", "60", "location", "14",
                "id-locality", "1001", "contact-phone", "0722111222").getInt("status"));
    }
}
