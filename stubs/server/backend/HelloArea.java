/*
 * Stands in for the push-registration web service (WS_BASE_URL + "hello/"): i_am records a
 * device (its udid, push token, vendor and model) and addPushDevice links a device's push token
 * to a signed-in user. What is kept here is what a push sender would address.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class HelloArea implements Backend.Area {

    /** Devices by udid: {udid, token, vendor, model, os, user}. */
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    @Override
    public Object handle(Backend.Call call) throws Exception {
        if ("i_am".equals(call.method)) {
            String udid = MstdKit.p(call, "udid"), token = MstdKit.p(call, "token");
            if (token.isEmpty()) token = MstdKit.p(call, "arg1");
            if (udid.isEmpty() || token.isEmpty()) return MstdKit.fail("Lipseste identificatorul dispozitivului sau tokenul.", null);
            JSONObject d = device(udid).put("token", token).put("vendor", MstdKit.p(call, "vendor"))
                    .put("model", MstdKit.p(call, "vendor-model")).put("os", MstdKit.p(call, "os-type"));
            return Backend.ok(new JSONObject().put("udid", d.getString("udid")));
        }
        if ("addPushDevice".equals(call.method)) {
            String udid = MstdKit.p(call, "id-device"), token = MstdKit.p(call, "token-push"), user = MstdKit.p(call, "id-user");
            if (udid.isEmpty() || token.isEmpty() || user.isEmpty() || user.equals("0"))
                return MstdKit.fail("Lipseste utilizatorul, dispozitivul sau tokenul.", null);
            device(udid).put("token", token).put("user", user);
            return Backend.ok(new JSONObject().put("udid", udid).put("id-user", user));
        }
        return null;
    }

    private JSONObject device(String udid) throws Exception {
        return devices.computeIfAbsent(udid, k -> {
            try { return new JSONObject().put("udid", k); } catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    /** The push tokens a user's devices registered. */
    public List<String> tokensOf(String user) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject d : devices.values()) if (user.equals(d.optString("user"))) out.add(d.getString("token"));
        return out;
    }

    /** A device as recorded, or null. */
    public JSONObject registered(String udid) {
        return devices.get(udid);
    }
}
