/*
 * Exercises RequestFactory's request manager against a local JDK HttpServer, which records the
 * method, the Content-Type and the decoded form fields and then replies with a chosen status and
 * body. Each test posts through the manager, then await pumps the paused Robolectric main looper
 * until the callback arrives. The assertions check that exactly one callback ran, that it ran on
 * the main thread, and what it received. The recorded fields are written on the server's thread
 * and read by the test after await.
 */
package com.caltario.baselibrary.component.http;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    private HttpServer server;
    private String method;
    private String contentType;
    /**
     * Filled by the handler with one entry per key=value pair in the request body.
     */
    private final Map<String, String> form = new HashMap<>();

    /**
     * Counts both callbacks together, so a success followed by a failure, or a repeated delivery,
     * shows up as calls above 1.
     */
    static class Result extends StringRequestCallback {
        int calls;
        boolean onMain;
        String body;
        Throwable error;

        @Override
        protected void onSuccess(String body) {
            calls++;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.body = body;
        }

        @Override
        protected void onFailure(Throwable t) {
            calls++;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = t;
        }
    }

    private int serve(final int status, final String reply) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                method = ex.getRequestMethod();
                contentType = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                // The length passed here is the exact byte count of the UTF-8 reply, which sets
                // the Content-Length header.
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Runs the main looper until the callback came, then a little longer to catch a second one. */
    private static void await(Result r) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms, about 10 seconds. Each idle() runs the tasks queued
        // on the main looper, which is where the onMain assertions show the callback lands.
        for (int i = 0; i < 1000 && r.calls == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more wait and drain after the first callback gives a second, unwanted delivery time
        // to arrive, so the assertions that calls equals 1 can catch it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postSendsFormAndReturnsBodyOnMainThread() throws Exception {
        String reply = "{\"type\":\"00\",\"mess\":\"登录成功\"}";
        int port = serve(200, reply);
        RequestParams params = new RequestParams();
        // The space, "&" and "=" have to be percent-encoded, or the decoded form would split into
        // the wrong keys.
        params.putParam("tokenId", "a b&c=d");
        params.putParam("dataJson", "{\"reg_office_name\":\"内科\"}");
        params.putParam("page", 2);
        // The int 2 is expected to arrive as "2" and the null value not at all, which the form
        // size of 3 confirms.
        params.putParam("mwStates", null);
        Result r = new Result();
        RequestFactory.getRequestManager().post("http://127.0.0.1:" + port + "/login", params, r);
        // A count of zero right after post shows that the callback is not run inside post itself.
        assertEquals(0, r.calls);
        await(r);
        assertEquals(1, r.calls);
        assertTrue(r.onMain);
        assertEquals(reply, r.body);
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("a b&c=d", form.get("tokenId"));
        assertEquals("{\"reg_office_name\":\"内科\"}", form.get("dataJson"));
        assertEquals("2", form.get("page"));
        assertEquals(3, form.size());
    }

    @Test
    public void serverErrorIsFailure() throws Exception {
        int port = serve(500, "oops");
        Result r = new Result();
        RequestFactory.getRequestManager().post("http://127.0.0.1:" + port + "/x", new RequestParams(), r);
        await(r);
        assertEquals(1, r.calls);
        assertTrue(r.onMain);
        assertNull(r.body);
        // A 500 status is reported as an IOException, and onSuccess is never called, so body stays
        // null.
        assertTrue(r.error instanceof IOException);
    }

    @Test
    public void refusedConnectionIsFailure() throws Exception {
        // Binding and then closing a server socket gives a port with nothing listening on it, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Result r = new Result();
        RequestFactory.getRequestManager().post("http://127.0.0.1:" + port + "/x", new RequestParams(), r);
        await(r);
        assertEquals(1, r.calls);
        assertTrue(r.onMain);
        assertTrue(r.error instanceof IOException);
    }
}
