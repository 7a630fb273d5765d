package com.solleno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transport of the ads and locations calls: what it sends, what it hands back, how it fails. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer server;
    private String url;
    private volatile String lastBody, lastMethod, lastKey;
    private volatile int status = 200;
    private volatile String reply = "{\"response\":{\"status\":\"ok\",\"data\":\"tok-1\"}}";

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastMethod = ex.getRequestMethod();
            lastKey = ex.getRequestHeaders().getFirst("apikey");
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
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
    public void postsThePairsInOrderWithTheKeyAndReturnsTheReply() throws Exception {
        Request r = new Request(RuntimeEnvironment.getApplication(), url, pairs("method", "search", "arg1", "Alfa Romeo"), true);
        assertEquals(reply, r.getResponse());
        assertEquals("POST", lastMethod);
        assertEquals("method=search&arg1=Alfa+Romeo", lastBody);
        assertEquals("secret", lastKey);
        assertEquals(url + "?method=search&arg1=Alfa+Romeo", r.getServiceURL());
    }

    @Test
    public void aServerErrorIsAProtocolFailure() throws Exception {
        status = 500;
        try {
            new Request(RuntimeEnvironment.getApplication(), url, pairs("method", "search"), true).getResponse();
            fail();
        } catch (ClientProtocolException expected) {
        }
    }
}
