package com.alipay.sdk.app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.letter.request.LocalGateway;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.lib.sdk.context.BizContext;
import vendor.lib.sdk.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class StatLoggerTest {
    /**
     * Preference key holding the queued records as a JSON array of [record, trade] pairs.
     */
    private static final String RECORDS = "alipay_cashier_statistic_record";
    private LocalGateway gateway;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        gateway = new LocalGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void submittedStatReachesGatewayAndLeavesQueue() throws Exception {
        BizContext biz = BizContext.create();
        // This event is expected in the body sent by the next submit, after the trade number.
        StatLogger.logEvent(biz, "third", "GetApdidNull", "missing token");

        StatLogger.submitStat(context, biz, "trade-1", null);
        // Sending runs in the background. The queue reads "[]" only after the gateway has accepted
        // the record.
        for (int i = 0; i < 100 && !"[]".equals(PrefStore.get(null, context, RECORDS, null)); i++) {
            Thread.sleep(50);
        }

        assertEquals("[]", PrefStore.get(null, context, RECORDS, null));
        assertEquals(1, gateway.received.size());
        assertEquals("/sdk/log", new JSONObject(gateway.received.get(0).getEnvelope()).getString("api_name"));
        assertTrue(gateway.received.get(0).getBody().contains("trade-1|W,third,GetApdidNull,missing token"));
    }

    @Test
    public void undeliveredStatStaysQueued() throws Exception {
        gateway.status = 500;

        StatLogger.submitStat(context, BizContext.create(), "trade-2", "rec-2");
        for (int i = 0; i < 100 && gateway.received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // An extra wait, so a late change to the queue after the failed send would still show in
        // the assertion.
        Thread.sleep(200);

        assertEquals(1, gateway.received.size());
        assertEquals("[[\"rec-2\",\"trade-2\"]]", PrefStore.get(null, context, RECORDS, null));
    }

    @Test
    public void submitDoesNotWaitForASendUnderWay() throws Exception {
        // The gateway holds the first send for 2 s. A second submit returning within 1 s shows it
        // does not wait for that send.
        gateway.delay = 2000;
        StatLogger.submitStat(context, BizContext.create(), "trade-3", "rec-3");
        for (int i = 0; i < 100 && gateway.received.isEmpty(); i++) {
            Thread.sleep(50);
        }

        long start = System.currentTimeMillis();
        StatLogger.submitStat(context, BizContext.create(), "trade-4", "rec-4");
        assertTrue(System.currentTimeMillis() - start < 1000);
    }
}
