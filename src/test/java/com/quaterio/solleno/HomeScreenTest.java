package com.quaterio.solleno;

import static com.quaterio.solleno.AppHost.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import backend.Backend;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does (its Application, then the launcher) against the backend replacement and
 * prints what the home screen shows: `mvn -B test -Dtest=HomeScreenTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends BackendTestBase {
    @Test
    public void homeShowsTheServersMenu() throws Exception {
        List<String> centre = new ArrayList<>();
        JSONArray items = Backend.dataObject("mstd_menu.json").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Saved searches, ads and places (3, 36, 37) and promotions (33) show only once there are some.
            int action = item.getInt("action");
            if (item.getInt("menu") == 1 && item.optInt("status", 1) == 1 && action != 3 && action != 36 && action != 37 && action != 33)
                centre.add(item.getString("text"));
        }
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        View grid = home.findViewById(R.id.centerMenuList);
        AppHost.waitFor(() -> texts(grid, new ArrayList<>()).containsAll(centre));
        System.out.println("Home screen: " + texts(home.getWindow().getDecorView(), new ArrayList<>()));
        assertEquals(centre, texts(grid, new ArrayList<>()));
    }
}
