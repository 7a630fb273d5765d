/*
 * Runs an HTTP server on a free local port under /rest/ that logs each request as one line of
 * method, raw query, body and apikey header. It replies with a fixed JSON body under a status code
 * the test can change. GET and POST calls are compared on that log line. An asynchronous call
 * against a 500 status is polled on the main looper until its listener reports.
 */
package net.zenvevik.android.net.webrequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * WebRequest against a server on this machine: how parameters travel for GET and POST, and how
 * an asynchronous call retries before it reports an error.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler thread adds lines while the test thread reads
     * them.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so a status set by the test is seen by the server thread; it stays 200 unless a
     * test changes it.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/", (HttpExchange exchange) -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the body until read returns no more bytes; an empty body leaves the buffer
            // empty.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            // Fields are joined by single spaces, and a missing query or header prints as null.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + body.toString("UTF-8") + " " + exchange.getRequestHeaders().getFirst("apikey"));
            byte[] reply = "{\"response\":{\"status\":\"ok\",\"data\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/services/";
    }

    @Test
    public void getSendsParamsInTheQueryAndHeaders() {
        WebRequest.Response response = new WebRequest(RuntimeEnvironment.getApplication(), url())
                .addParam("arg1", "B 123 ABC")
                .addHeader("apikey", "k1")
                .makeRequest();

        assertEquals(WebRequest.Response.Status.OK, response.getStatus());
        assertEquals("{\"response\":{\"status\":\"ok\",\"data\":[]}}", response.getContent());
        // The param travels in the query with spaces encoded as +, and the body is empty, which
        // leaves two spaces before the header value k1.
        assertEquals("GET arg1=B+123+ABC  k1", seen.get(0));
    }

    @Test
    public void postSendsParamsInTheBody() {
        new WebRequest(RuntimeEnvironment.getApplication(), url(), WebRequest.Method.POST)
                .addParam("email", "ion@example.ro")
                .makeRequest();

        // For POST the query is null and the param is form-encoded in the body, with @ sent as
        // %40; no apikey header was added, so it prints as null.
        assertEquals("POST null email=ion%40example.ro null", seen.get(0));
    }

    @Test
    public void asyncRequestRetriesThenReportsTheServerError() throws InterruptedException {
        status = 500;
        final AtomicReference<WebRequest.Response.Status> error = new AtomicReference<WebRequest.Response.Status>();
        new WebRequest(RuntimeEnvironment.getApplication(), url())
                .setMaxRetries(3)
                .makeRequestAsync(new WebRequest.WebRequestListener() {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {
                    }

                    @Override
                    public void onError(WebRequest.Response.Status requestStatus, WebRequest.Response response) {
                        error.set(requestStatus);
                    }
                });

        // Polls at most 200 times 25 ms, about five seconds, and idles the main looper each time
        // so a listener callback posted there can run.
        for (int i = 0; i < 200 && error.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(WebRequest.Response.Status.HTTP_ERROR, error.get());
        // setMaxRetries(3) yields three requests in all, not one plus three retries, before
        // onError reports HTTP_ERROR.
        assertEquals(3, seen.size());
    }
}
