package app.net.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HttpConnectorTest {
    @Test
    public void opensARangeRequestAndReadsItsLength() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into "null", which is what the last request
            // expects.
            String range = String.valueOf(exchange.getRequestHeaders().getFirst("Range"));
            byte[] body = range.getBytes();
            // The Range header is echoed as the body, so the client reads back what it sent.
            exchange.sendResponseHeaders(206, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
            HttpURLConnection conn = HttpConnector.openConnection(new HttpRequest(url).setRangeStart(100).setRangeEnd(199));
            assertEquals(206, conn.getResponseCode());
            assertEquals("bytes=100-199", new String(conn.getInputStream().readAllBytes()));

            // Start equal to end asks for one byte, because both ends are inclusive.
            conn = HttpConnector.openConnection(new HttpRequest(url).setRangeStart(5).setRangeEnd(5));
            assertEquals("bytes=5-5", new String(conn.getInputStream().readAllBytes()));
            // Without an end, the range is left open to the last byte.
            conn = HttpConnector.openConnection(new HttpRequest(url).setRangeStart(100));
            assertEquals("bytes=100-", new String(conn.getInputStream().readAllBytes()));
            // Without a start, no Range header is sent at all.
            conn = HttpConnector.openConnection(new HttpRequest(url));
            assertEquals("null", new String(conn.getInputStream().readAllBytes()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void lengthFallsBackToAcceptLengthAndIsUnknownOtherwise() {
        Map<String, List<String>> headers = new HashMap<>();
        // With no length header, the length is -1, meaning unknown.
        assertEquals(-1, HttpConnector.getContentLength(headers));
        headers.put("Content-Length", Collections.singletonList("0"));
        // A Content-Length of 0 is also treated as unknown, not as an empty body.
        assertEquals(-1, HttpConnector.getContentLength(headers));
        headers.put("Accept-Length", Arrays.asList("42"));
        // Accept-Length is used only while Content-Length is missing or zero.
        assertEquals(42, HttpConnector.getContentLength(headers));
        headers.put("Content-Length", Collections.singletonList("7"));
        // A positive Content-Length wins over Accept-Length.
        assertEquals(7, HttpConnector.getContentLength(headers));
    }
}
