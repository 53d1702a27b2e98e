package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.client.ApiResponse;
import app.http.client.Base64;
import app.http.client.HttpRequestTask;
import app.http.client.HttpClientConfig;
import app.http.client.StringScrambler;
import net.rentarex.model.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * These fields are set on the test thread and read by the server's handler thread.
     */
    private volatile String lastBody;
    private volatile String contentType = "application/json";
    private volatile int status = 200;
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            lastBody = body.toString("UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Re-initialised for every test, since each test starts its own server.
        HttpClient.init(new HttpClientConfig.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Base64 first, then scrambled, the form the client decodes from "data" and sends as "param".
     */
    private static String encode(String json) {
        return StringScrambler.encode(Base64.encode(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Collects the one answer, pumping the main looper the manager posts to. */
    private static class Answer implements ResponseCallback {
        JSONObject data;
        ApiResponse error;
        boolean done;

        @Override
        public void onSuccess(JSONObject data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ApiResponse response, HttpRequestTask task) {
            error = response;
            done = true;
        }

        Answer await() throws InterruptedException {
            // Waits at most 500 × 10 ms = 5 s. Callbacks are posted to the main looper, which only
            // runs when idled here.
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    private Answer get(String path, Map<String, Object> params) throws Exception {
        Answer answer = new Answer();
        HttpClient.get(base + path, params, answer);
        return answer.await();
    }

    @Test
    public void getSendsScrambledParamsAndDecodesData() throws Exception {
        reply = "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + encode("{\"url\":\"http://page\"}") + "\"}";
        Answer answer = get("/androidApp/init", new TreeMap<>(Map.of("app_token", "t1")));

        assertEquals("http://page", answer.data.getString("url"));
        // The body is "param=" plus the URL-encoded, scrambled Base64 of the params as JSON.
        String param = URLDecoder.decode(lastBody.substring("param=".length()), "UTF-8");
        String json = new String(Base64.decode(StringScrambler.decode(param)), StandardCharsets.UTF_8);
        assertEquals("t1", new JSONObject(json).getString("app_token"));
    }

    @Test
    public void plainDataIsReadWhenReturnNotCodeIsAsked() throws Exception {
        reply = "{\"code\":0,\"data\":\"{\\\"a\\\":1}\"}";
        Map<String, Object> params = new HashMap<>();
        // With ReturnNotCode, "data" is read as plain JSON and not descrambled.
        params.put("ReturnNotCode", 1);
        assertEquals(1, get("/plain", params).data.getInt("a"));
    }

    @Test
    public void errorRepliesCarryTheirCodeAndMessage() throws Exception {
        reply = "{\"code\":403,\"msg\":\"refused\",\"data\":\"\"}";
        ApiResponse error = get("/refused", null).error;
        // 2 is the status of a failed response.
        assertEquals(2, error.getStatus());
        assertEquals(403, error.getCode());
        assertEquals("refused", error.getMsg());

        // a reply without data: its own code and message, and a success is still a success
        reply = "{\"code\":1001,\"msg\":\"expired\"}";
        error = get("/nodata", null).error;
        assertEquals(1001, error.getCode());
        assertEquals("expired", error.getMsg());
        reply = "{\"code\":0}";
        // Code 0 counts as success even without "data".
        assertNull(get("/nodata", null).error);

        reply = "not json";
        // A body that is not JSON gives 10040.
        assertEquals(10040, get("/garbled", null).error.getCode());

        reply = "<html>Uncaught Error: x</html>";
        contentType = "text/html";
        // An HTML body containing "Uncaught Error" gives 10005; any other HTML gives 10030.
        assertEquals(10005, get("/html", null).error.getCode());
        reply = "<html>portal</html>";
        assertEquals(10030, get("/portal", null).error.getCode());

        contentType = "application/json";
        // Status 500 gives 10020, and it stays set for the rest of this test.
        status = 500;
        assertEquals(10020, get("/down", null).error.getCode());
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Stopping the server before the request makes the connection fail, which gives 10010 and
        // no data.
        server.stop(0);
        ApiResponse error = get("/gone", null).error;
        assertEquals(10010, error.getCode());
        assertNull(error.getData());
    }

    @Test
    public void aRequestStillPendingIsNotSentTwice() throws Exception {
        reply = "{\"code\":0,\"data\":\"\"}";
        Answer first = new Answer();
        Answer second = new Answer();
        HttpClient.get(base + "/same", null, first);
        HttpClient.get(base + "/same", null, second);
        first.await();
        assertEquals(1, hits.get());
        // An identical request sent while the first is pending is dropped. The server sees one
        // hit, and the second callback is never called.
        assertEquals(false, second.done);
        // once answered, the same request may go again
        assertNotNull(get("/same", null));
        assertEquals(2, hits.get());
    }

    @Test
    public void submitRequestPostsCodeAndMessage() throws Exception {
        reply = "{\"code\":0,\"data\":\"\"}";
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "crash & 1+1=2 100%");
        Answer answer = new Answer();
        HttpClient.submitRequest(base + "/androidApp/log", 7, params, answer);
        answer.await();
        assertEquals(true, answer.done);
        // The body is code=7 plus the params as JSON under "msg", URL-encoded so that "&", "+" and
        // "%" come through intact.
        assertEquals("code=7&msg={\"msg\":\"crash & 1+1=2 100%\"}", URLDecoder.decode(lastBody, "UTF-8"));

        // a failed post is answered too
        status = 500;
        answer = new Answer();
        HttpClient.submitRequest(base + "/androidApp/log", 7, params, answer);
        // A failed post still reaches onError, with 10020.
        assertEquals(10020, answer.await().error.getCode());
    }
}
