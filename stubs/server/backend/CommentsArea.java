/*
 * Stands in for the backend's comments/ area: a place's comments, newest first and paged, and new
 * comments with their star and price ratings, which move the place's ratings. The places and their
 * comments are those of the location/ area of the same server.
 */
package backend;

import java.util.Map;
import org.json.JSONArray;

public class CommentsArea implements Backend.Area {
    private final LocationArea places;

    public CommentsArea() throws Exception {
        places = LocationArea.lastMade != null ? LocationArea.lastMade : new LocationArea();
    }

    @Override
    public Object handle(Backend.Call call) throws Exception {
        Map<String, String> p = call.params;
        String m = p.get("method");
        if (m == null) return null;
        switch (m) {
            case "getComments": {
                JSONArray all = places.comments(p.get("arg1"));
                if (all == null) return Backend.error(31, "Locatia nu exista");
                int count = (int) Math.max(1, Media.whole(p.get("arg3"), 20)), page = (int) Math.max(1, Media.whole(p.get("arg2"), 1));
                JSONArray out = new JSONArray();
                for (int i = all.length() - 1 - (page - 1) * count; i >= 0 && out.length() < count; i--) out.put(all.get(i));
                return Backend.ok(out);
            }
            case "addComment": {
                if (places.comments(p.get("arg1")) == null) return Backend.error(31, "Locatia nu exista");
                int stars = (int) Media.whole(p.get("arg6"), 0), price = (int) Media.whole(p.get("arg7"), 0);
                if (stars < 1 || stars > 5) return Backend.error(32, "Acordati intre 1 si 5 stele");
                if (price < 1 || price > 4) return Backend.error(33, "Alegeti nivelul pretului (1-4)");
                String name = p.getOrDefault("arg2", "").trim(), text = p.getOrDefault("arg5", "").trim();
                if (name.isEmpty() || text.isEmpty()) return Backend.error(34, "Completati numele si comentariul");
                Object c = places.comment(p.get("arg1"), name, p.getOrDefault("arg3", "").trim(),
                        p.getOrDefault("arg4", "").trim(), text, stars, price);
                org.json.JSONObject r = Backend.ok(c);
                r.getJSONObject("response").put("message", "Comentariul a fost adaugat cu succes");
                return r;
            }
            default: return Backend.error(404, "Metoda necunoscuta: " + m);
        }
    }
}
