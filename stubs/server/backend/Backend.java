/*
 * Stand-in for the app's REST backend (SollenoApplication.WS_BASE_URL), which cannot be had here.
 * A small working server on the JDK's HTTP server: each first path segment under /rest/ ("account/",
 * "frontend/", ...) is served by one Area class of this package; what the app sends is kept in memory and
 * answers later calls; catalogue data comes from the files in stubs/server/data/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    /** Serves one first path segment; returns a JSONObject, JSONArray, String or byte[] body. */
    public interface Area {
        Object handle(Call call) throws Exception;
    }

    /** One request: its verb, the method it names, and its parameters (query and url-encoded body). */
    public static final class Call {
        public final String verb, path, method;
        public final Map<String, String> params;
        public final byte[] body;
        /** This server's own base URL as the client reached it ("http://host:port/rest/"). */
        public String base;
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        Call(String verb, String path, Map<String, String> params, byte[] body) {
            this.verb = verb; this.path = path; this.params = params; this.body = body;
            this.method = params.get("method");
        }

        public String param(String name) { return params.get(name); }
    }

    private final Map<String, Area> areas = new HashMap<>();
    private HttpServer server;

    /** A backend with every area this package holds, by the path segment each serves. */
    public static Backend standard() throws Exception {
        Backend b = new Backend();
        b.areas.put("account", new AccountArea());
        b.areas.put("services", new ServicesArea());
        b.areas.put("payments", new PaymentsArea());
        b.areas.put("parking", new ParkingArea());
        b.areas.put("vehicle", new VehicleArea());
        b.areas.put("mycar", new MyCarArea());
        b.areas.put("frontend", new FrontendArea());
        b.areas.put("static", new StaticArea());
        b.areas.put("fines", new FinesArea());
        b.areas.put("asigurari", new AsigurariArea());
        b.areas.put("travel", new TravelArea());
        b.areas.put("bridge", new BridgeArea());
        b.areas.put("vezicatface", new VeziCatFaceArea());
        b.areas.put("hello", new HelloArea());
        b.areas.put("carservice", new CarServiceArea());
        b.areas.put("location", new LocationArea());
        b.areas.put("comments", new CommentsArea()); // right after location/, whose places it shares
        return b;
    }

    public <T extends Area> T area(String segment) {
        @SuppressWarnings("unchecked") T a = (T) areas.get(segment);
        return a;
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one). */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status;
        String type;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            String rest = path.startsWith("/rest/") ? path.substring(6) : path.substring(1);
            String segment = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
            Area area = areas.get(segment);
            Call call = new Call(ex.getRequestMethod(), rest, params, body);
            call.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/rest/";
            Object reply = area == null ? null : area.handle(call);
            if (reply == null) {
                status = 404;
                type = "text/plain";
                out = ("no such call: " + rest + " " + params.get("method")).getBytes(StandardCharsets.UTF_8);
            } else {
                status = call.status;
                type = call.contentType;
                out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }

    /** The reply envelope the app reads: {"response":{"status":"ok","data":data}}. */
    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("status", "ok").put("data", data));
    }

    /** An error reply in the same envelope. */
    public static JSONObject error(Object code, String message) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("status", "error")
                .put("error-code", code).put("message", message));
    }

    /** A catalogue file of stubs/server/data/ (run from the project folder). */
    public static String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "server", "data", name)), StandardCharsets.UTF_8);
    }

    public static JSONObject dataObject(String name) throws Exception {
        return new JSONObject(dataFile(name));
    }

    public static JSONArray dataArray(String name) throws Exception {
        return new JSONArray(dataFile(name));
    }

    /** Runs the server alone: the port as the first argument (default 8080). */
    public static void main(String[] args) throws Exception {
        Backend b = standard().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + b.baseUrl());
    }
}
