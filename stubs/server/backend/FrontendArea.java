/*
 * Stands in for the home-menu web service (WS_BASE_URL + "frontend/"): method=menuItems gives the
 * menu items of the centre grid, footer strip, side pane and my-car grid from
 * data/mstd_menu.json, and the icon archive the app unzips into files/menuitems/ is built here from
 * solid colour squares, one per icon name (pressed icons a darker shade).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class FrontendArea implements Backend.Area {
    /** min_version_code set on an action's items by a test (the shipped menu gates no job). */
    private final java.util.Map<Integer, Integer> minVersionCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Offers the items of an action only to app versions from versionCode on (older ones get the update message). */
    public void setMinVersionCode(int action, int versionCode) {
        minVersionCodes.put(action, versionCode);
    }

    @Override
    public Object handle(Backend.Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("frontend/icons.zip")) return iconArchive(call, MstdKit.num(MstdKit.p(call, "size"), 96));
        if (path.startsWith("frontend/icons/") && path.endsWith(".png")) {
            String name = path.substring("frontend/icons/".length(), path.length() - 4);
            int size = MstdKit.num(MstdKit.p(call, "size"), 96);
            call.contentType = "image/png";
            return name.endsWith("_pressed")
                    ? MstdKit.png(size, MstdKit.darker(MstdKit.colour(name.substring(0, name.length() - 8))))
                    : MstdKit.png(size, MstdKit.colour(name));
        }
        if ("menuItems".equals(call.method)) return menuItems(call);
        return null;
    }

    /** Icon side in pixels for a screen width: a sixth of it, kept within 48..192. */
    static int iconSize(int screenWidth) {
        return Math.max(48, Math.min(192, screenWidth / 6));
    }

    private JSONObject menuItems(Backend.Call call) throws Exception {
        JSONObject menu = MstdKit.data("mstd_menu.json");
        int versionCode = MstdKit.num(MstdKit.p(call, "version_code"), 0);
        int size = iconSize(MstdKit.num(MstdKit.p(call, "screen_width"), 480));
        JSONArray items = menu.getJSONArray("items"), out = new JSONArray();
        int[] positions = new int[8];
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            int type = it.getInt("menu");
            String icon = call.base + "frontend/icons/" + it.getString("icon");
            boolean tooOld = versionCode < minVersionCodes.getOrDefault(it.getInt("action"), it.optInt("min_version_code", 0));
            out.put(new JSONObject()
                    .put("menu", type)
                    .put("group", it.optInt("group", 1))
                    .put("position", ++positions[type])
                    .put("action", it.getInt("action"))
                    .put("status", it.optInt("status", 1))
                    .put("is_new", it.optInt("is_new", 0))
                    .put("categoryID", it.optInt("categoryID", 0))
                    .put("icon", icon + ".png")
                    .put("icon_pressed", icon + "_pressed.png")
                    .put("text", it.getString("text"))
                    .put("message", tooOld ? menu.getString("update_message") : it.optString("message", ""))
                    .put("messageType", tooOld ? 2 : it.optInt("messageType", 0)));
        }
        return Backend.ok(new JSONObject()
                .put("menu_items", out)
                .put("bg_color", menu.getString("bg_color"))
                .put("icons_archive_url", call.base + "frontend/icons.zip?size=" + size));
    }

    /** The zip of every icon (normal and pressed) under icons/, the path the icon URLs name after "frontend/". */
    private byte[] iconArchive(Backend.Call call, int size) throws Exception {
        JSONArray items = MstdKit.data("mstd_menu.json").getJSONArray("items");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.Set<String> done = new java.util.HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("icons/"));
            zip.closeEntry();
            for (int i = 0; i < items.length(); i++) {
                String name = items.getJSONObject(i).getString("icon");
                if (!done.add(name)) continue;
                int rgb = MstdKit.colour(name);
                zip.putNextEntry(new ZipEntry("icons/" + name + ".png"));
                zip.write(MstdKit.png(size, rgb));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("icons/" + name + "_pressed.png"));
                zip.write(MstdKit.png(size, MstdKit.darker(rgb)));
                zip.closeEntry();
            }
        }
        call.contentType = "application/zip";
        return bytes.toByteArray();
    }
}
