/*
 * Stands in for the backend's mycar/ service: the server copy of each device's "my car" database.
 * syncData (POST, method in the URL, arg1 = {"udid","data":[{"table_name","modifications":{ID:{col:val}},
 * "deletions":[ID]}]}) applies a device's change journal to its copy, row by row; getMyCarData (arg1 = UDID)
 * returns that copy as {"response":{"status":"ok","data":[{"table_name","content":{ID:[{"key","value"}]}}]}},
 * the shape DBMasterSync.syncFromServer turns into INSERTs. A malformed journal gets HTTP 400, which is
 * what the app checks (it keeps its journal and sends it again).
 */
package backend;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCarArea implements Backend.Area {
    /** UDID to table name to row ID to the row's columns. */
    private final Map<String, Map<String, Map<String, Map<String, String>>>> devices = new HashMap<>();

    @Override
    public synchronized Object handle(Backend.Call c) throws Exception {
        if ("syncData".equals(c.method)) return syncData(c);
        if ("getMyCarData".equals(c.method)) return getMyCarData(c);
        return null;
    }

    private Object syncData(Backend.Call c) throws Exception {
        JSONObject journal;
        try {
            journal = new JSONObject(c.param("arg1"));
        } catch (Exception e) {
            return bad(c, "arg1 nu este un jurnal JSON");
        }
        String udid = journal.optString("udid", "").trim();
        JSONArray data = journal.optJSONArray("data");
        if (udid.isEmpty() || data == null) return bad(c, "lipseste udid sau data");
        // check the whole journal first, so a bad entry changes nothing
        for (int i = 0; i < data.length(); i++) {
            JSONObject t = data.optJSONObject(i);
            if (t == null) return bad(c, "intrare invalida in data");
            if (!t.has("table_name")) continue; // the app can send an empty entry
            if (!t.optString("table_name").matches("[A-Za-z0-9_]+")) return bad(c, "nume de tabel invalid");
            JSONObject mods = t.optJSONObject("modifications");
            if (t.has("modifications") && mods == null) return bad(c, "modifications invalid");
            if (t.has("deletions") && t.optJSONArray("deletions") == null) return bad(c, "deletions invalid");
            for (Iterator<String> k = mods == null ? null : mods.keys(); k != null && k.hasNext(); )
                if (mods.optJSONObject(k.next()) == null) return bad(c, "rand invalid in modifications");
        }
        Map<String, Map<String, Map<String, String>>> tables = devices.computeIfAbsent(udid, k -> new LinkedHashMap<>());
        int changed = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject t = data.getJSONObject(i);
            if (!t.has("table_name")) continue;
            Map<String, Map<String, String>> rows = tables.computeIfAbsent(t.getString("table_name"), k -> new LinkedHashMap<>());
            JSONObject mods = t.optJSONObject("modifications");
            for (Iterator<String> k = mods == null ? null : mods.keys(); k != null && k.hasNext(); ) {
                String id = k.next();
                JSONObject src = mods.getJSONObject(id);
                Map<String, String> row = new LinkedHashMap<>();
                for (Iterator<String> cols = src.keys(); cols.hasNext(); ) {
                    String col = cols.next();
                    if (!src.isNull(col)) row.put(col, String.valueOf(src.get(col)));
                }
                row.putIfAbsent("ID", id);
                rows.put(id, row);
                changed++;
            }
            JSONArray del = t.optJSONArray("deletions");
            for (int j = 0; del != null && j < del.length(); j++)
                if (rows.remove(String.valueOf(del.get(j))) != null) changed++;
        }
        return Backend.ok(new JSONObject().put("changed", changed));
    }

    private Object getMyCarData(Backend.Call c) throws Exception {
        String udid = c.param("arg1") == null ? "" : c.param("arg1").trim();
        if (udid.isEmpty()) return Backend.error(104, "lipseste UDID");
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Map<String, Map<String, String>>> t : devices.getOrDefault(udid, Map.of()).entrySet()) {
            if (t.getValue().isEmpty()) continue;
            JSONObject content = new JSONObject();
            for (Map.Entry<String, Map<String, String>> r : t.getValue().entrySet()) {
                JSONArray cols = new JSONArray();
                for (Map.Entry<String, String> col : r.getValue().entrySet())
                    cols.put(new JSONObject().put("key", col.getKey()).put("value", col.getValue()));
                content.put(r.getKey(), cols);
            }
            out.put(new JSONObject().put("table_name", t.getKey()).put("content", content));
        }
        return Backend.ok(out);
    }

    private static Object bad(Backend.Call c, String message) throws Exception {
        c.status = 400;
        return Backend.error(104, message);
    }
}
