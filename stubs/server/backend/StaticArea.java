/*
 * Stands in for the module-status web service (WS_BASE_URL + "static/"): method=moduleStatuses
 * tells the app whether pay-fine is on, its splash text, and the update stamps of the pay-fine
 * nomenclator and of the home menu, from data/mstd_fines.json and data/mstd_menu.json, so the app
 * downloads either again only when it changed.
 */
package backend;

import org.json.JSONObject;

public class StaticArea implements Backend.Area {

    @Override
    public Object handle(Backend.Call call) throws Exception {
        if (!"moduleStatuses".equals(call.method)) return null;
        JSONObject fines = MstdKit.data("mstd_fines.json");
        return Backend.ok(new JSONObject()
                .put("show_fine", fines.getString("show_fine"))
                .put("fineSplashText", fines.getString("splash_text"))
                .put("fineNomenclatorLastUpdate", fines.getString("last_update"))
                .put("homepageLastUpdate", MstdKit.data("mstd_menu.json").getString("last_update")));
    }
}
