package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.RequestSummary_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.SelectCategoryActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.quaterio.solleno.BackendTestBase.backend;
import static org.robolectric.Shadows.shadowOf;

/** What the marketplace tests share: a signed-in user with a saved car, the marketplace entered, calls to the server. */
final class CsmTestHost {
    private CsmTestHost() {
    }

    /** Other tests read the app's own user and the offer last opened: they are put back as they were. */
    static TestRule keepsUser() {
        return new ExternalResource() {
            User userBefore;

            @Override
            protected void before() {
                userBefore = DataStore.getInstance().user;
            }

            @Override
            protected void after() {
                DataStore.getInstance().user = userBefore;
                CSMDataStore.getInstance().detailedOffer = null;
            }
        };
    }

    /** User 7 signed in, one saved car, the marketplace entered (its splash loads the nomenclator). */
    static void enterSignedInWithACar() throws Exception {
        Masina car = new Masina();
        car.name = "Logan";
        car.brand_id = 7;
        car.model_id = 701;
        car.brand_name = "Dacia";
        car.model_name = "Logan";
        car.manufacture_year = 2015;
        car.type = Masina.Type.CAR;
        DBMasina db = new DBMasina();
        car.ID = db.add(car);
        db.setFinal(car.ID);
        CsmTestHost.car = car;
        User user = new User();
        user.loggedIn = true;
        user.idUser = "7";
        DataStore.getInstance().user = user;
        DataStore.getInstance().nomenclatorLoaded = false;
        Robolectric.buildActivity(NewRequestActivity_.class).setup();
        AppHost.waitFor(() -> !CSMDataStore.getInstance().districts.isEmpty());
    }

    /** Chooses a category on the category screen and returns the form it opens. */
    static Intent choose(int id, String name) {
        SelectCategoryActivity_ screen = Robolectric.buildActivity(SelectCategoryActivity_.class).setup().get();
        screen.commandDispatched(new Command(null, "SELECT_SERVICE_TYPE", new Category(id, name)));
        return shadowOf(screen).getNextStartedActivity();
    }

    static Masina car;

    /** Picks the saved car and fills the county, town and phone every form asks for. */
    static void place(Activity form, String phone) {
        ((OptionInput) form.findViewById(R.id.csm_masina)).setValue(car);
        CSMDistrict county = CSMDataStore.getInstance().districts.get(0);
        ((OptionInput) form.findViewById(R.id.csm_judet)).setValue(county);
        ((OptionInput) form.findViewById(R.id.csm_district)).setValue(county.cities.get(0));
        ((EditText) form.findViewById(R.id.csm_tel)).setText(phone);
    }

    /** The action bar's continue button. */
    static void next(Activity screen) throws Exception {
        screen.getClass().getMethod("commandDispatched", Command.class)
                .invoke(screen, new Command(null, "ACTIONBAR_RIGHT_BUTTON", null));
    }

    /** Continues from the form to the summary and sends the request from there. */
    static void send(Activity form) throws Exception {
        next(form);
        RequestSummary_ summary = Robolectric.buildActivity(RequestSummary_.class, shadowOf(form).getNextStartedActivity()).setup().get();
        int before = requests().length();
        summary.findViewById(R.id.sendRequest).performClick();
        AppHost.waitFor(() -> {
            try {
                return requests().length() > before;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Sets a form's private field, as its own result screens (extra details, repairs) would. */
    static void set(Activity form, Class<?> formClass, String field, Object value) throws Exception {
        java.lang.reflect.Field f = formClass.getDeclaredField(field);
        f.setAccessible(true);
        f.set(form, value);
    }

    /** A call to the server's carservice/ part; returns its "response". */
    static JSONObject call(String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "carservice/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
    }

    /** User 7's requests as the server holds them, oldest first. */
    static org.json.JSONArray requests() throws Exception {
        return call("method", "getRequests", "id-user", "7").getJSONArray("data");
    }

    /** A request made straight on the server for user 7, answered by the providers. */
    static int requestWithOffers() throws Exception {
        int id = call("method", "makeRequest", "os", "Android", "id-user", "7", "id-category", "61", "title", "Revizie",
                "description", "Revizie", "location", "10", "id-locality", "1001", "car-category", "1", "car-make", "7",
                "car-model", "701", "car-cc", "1461", "car-km", "60000", "car-fuel", "2", "contact-phone", "0722111222",
                "itp-valid-for", "", "service-history", "0", "id-subcategory", "").getJSONObject("data").getInt("id_request");
        ((backend.CarServiceArea) backend.area("carservice")).advanceMinutes(15);
        return id;
    }
}
