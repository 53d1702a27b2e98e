package app.jaldenia;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.lib.sdk.context.BizContext;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoBuilderTest {

    @Test
    public void userAgentCarriesDeviceFields() {

        String ua = ClientInfoBuilder.getInstance().buildClientInfo(BizContext.create(), null);

        // Indexes below count the ';'-separated parts from the start, where part 0 is "Msp/15.7.9
        // (Android". A part inserted earlier in the user agent shifts every index.
        String[] fields = ua.split(";");
        assertTrue(ua, ua.startsWith("Msp/15.7.9 (Android;"));
        assertTrue(ua, ua.endsWith(")"));
        assertTrue(ua, fields[2].matches("\\d+\\*\\d+"));          // screen resolution
        assertTrue(ua, fields[6].matches("none|wifi|[2-5]g"));    // network type
        assertTrue(ua, fields[7].equals("en_US"));               // locale
        assertTrue(ua, ua.contains(";sdk-and-lite;"));
    }
}
