package app.jaldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.letter.request.LetterRequest;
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
public class DynamicConfigTest {
    private LocalGateway gateway;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Creating the gateway points PayConfig at it, so it must come before any request in the
        // test.
        gateway = new LocalGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void refreshAppliesAndStoresRemoteConfig() throws Exception {
        // The spaces around the URL make the assertion below prove that getTbReturnUrl trims them.
        gateway.replyBody = "{\"st_sdk_config\":{\"timeout\":15000,\"tbreturl\":\" https://r.example/ \"}}";
        DynamicConfig config = DynamicConfig.getInstance();

        config.refreshAsync(BizContext.create(), context);
        // refreshAsync returns before the reply arrives, so this polls for up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && config.getTimeout() != 15000; i++) {
            Thread.sleep(50);
        }

        assertEquals(15000, config.getTimeout());
        assertEquals("https://r.example/", config.getTbReturnUrl());
        assertEquals("/sdk/get_config", new JSONObject(gateway.received.get(0).getEnvelope()).getString("api_name"));
        // The stored copy may be written after the values are applied, so it is awaited on its
        // own.
        for (int i = 0; i < 100 && PrefStore.get(null, context, "alipay_cashier_dynamic_config", null) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(PrefStore.get(null, context, "alipay_cashier_dynamic_config", null).contains("\"timeout\":15000"));
    }

    @Test
    public void gatewayErrorGivesNoLetter() {
        gateway.status = 500;
        // A 500 reply has no body, so fetch yields null. The gateway still records the one
        // request.
        assertNull(new LetterRequest().fetch(BizContext.create(), context));
        assertEquals(1, gateway.received.size());
    }
}
