package datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import datareport.client.ReportClientFactory;
import datareport.model.ReportPayload;
import datareport.model.ReportResponse;
import datareport.service.ReportService;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The served mrpc client posts to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {
    private static HttpServer server;
    /**
     * Set on the test thread and read on the server's handler thread.
     */
    private static volatile String reply;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // a "slow" report is answered late, each with its own biz type as its result code
            boolean slow = new String(exchange.getRequestBody().readAllBytes()).contains("slow");
            try {
                Thread.sleep(slow ? 500 : 0);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each reply's resultCode names the kind of request it answers, so crossed replies
            // show up in the concurrent test.
            byte[] body = reply.replace("%s", slow ? "slow" : "fast").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static ReportResponse submit(String bizType) throws Exception {
        ReportPayload payload = new ReportPayload();
        payload.bizType = bizType;
        payload.params = Collections.singletonMap("model", "robolectric");
        ReportService service = ReportClientFactory.createService(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/mgw.htm");
        return service.submit(payload);
    }

    @Test
    public void submitGoesThroughServedRpc() throws Exception {
        // "result" is itself a JSON string inside the outer JSON, hence the double escaping.
        reply = "{\"resultStatus\":1000,\"result\":\"{\\\"success\\\":true,\\\"resultCode\\\":\\\"OK\\\","
                + "\\\"resultData\\\":{\\\"successFlag\\\":\\\"1\\\",\\\"appKey\\\":\\\"k1\\\"}}\"}";

        ReportResponse response = submit("1");

        assertTrue(response.resultCode, response.success);
        assertTrue(response.isSuccess());
        // 1 is the status of a successful report; a failed one gives 2, as below.
        assertEquals(1, response.getStatus());
    }

    @Test
    public void concurrentSubmitsEachGetTheirOwnResult() throws Exception {
        reply = "{\"resultStatus\":1000,\"result\":\"{\\\"success\\\":true,\\\"resultCode\\\":\\\"%s\\\"}\"}";
        ReportResponse[] slow = new ReportResponse[1];
        Thread first = new Thread(() -> {
            try {
                slow[0] = submit("slow");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        first.start();
        // 200 ms lets the slow request reach the server first, so the fast one is answered while
        // the slow one is still pending.
        Thread.sleep(200);

        assertEquals("fast", submit("fast").resultCode);
        first.join();
        assertEquals("slow", slow[0].resultCode);
    }

    @Test
    public void rpcErrorGivesFailureResult() throws Exception {
        // A non-1000 resultStatus without a "result" field must come back as a failure, not an
        // exception.
        reply = "{\"resultStatus\":3000,\"tips\":\"busy\"}";

        ReportResponse response = submit("1");

        assertFalse(response.success);
        assertTrue(response.resultCode, response.resultCode.startsWith("static data rpc upload error, "));
        assertEquals(2, response.getStatus());
    }
}
