/*
 * Starts an HTTP server on a free local port that records the apikey header of each call and
 * answers with a fixed ok reply. It then sends one Request through that server and checks the
 * header the request carried.
 */
package com.solleno.services;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transport of the ads and locations calls: the server takes only calls that carry its api key. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer server;
    private String url;
    /**
     * The server's handler thread writes this and the test thread reads it, hence volatile.
     */
    private volatile String lastKey;
    private final String reply = "{\"response\":{\"status\":\"ok\",\"data\":\"tok-1\"}}";

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastKey = ex.getRequestHeaders().getFirst("apikey");
            // The request body is read to its end before the reply is sent, though its content is
            // not checked.
            ex.getRequestBody().readAllBytes();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/vehicle/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static List<NameValuePair> pairs(String... kv) {
        List<NameValuePair> l = new ArrayList<NameValuePair>();
        for (int i = 0; i < kv.length; i += 2)
            l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return l;
    }

    @Test
    public void everyCallCarriesTheApiKey() throws Exception {
        // The assertion right after getResponse relies on that call having finished the whole
        // exchange before it returns.
        new Request(RuntimeEnvironment.getApplication(), url, pairs("method", "search", "arg1", "Alfa Romeo"), true).getResponse();
        assertEquals("secret", lastKey);
    }
}
