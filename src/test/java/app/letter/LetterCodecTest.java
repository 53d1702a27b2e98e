package app.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.letter.request.LocalGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterCodecTest {
    private LocalGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new LocalGateway(); // sets PayConfig.rsaPublicKey to a key the test holds
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void encodedLetterOpensAtGatewayAndReplyDecodes() throws Exception {
        LetterCodec codec = new LetterCodec(true);
        LetterPayload payload = codec.encode(new Letter("{\"api_name\":\"x\"}", "{\"a\":1}"), true, "iv");

        // open() hands back the session key the codec chose, so the reply can be sealed with that
        // same key.
        String[] key = new String[1];
        Letter opened = gateway.open(payload.getData(), payload.isGzipped(), key);
        assertEquals("{\"api_name\":\"x\"}", opened.getEnvelope());
        assertEquals("{\"a\":1}", opened.getBody());

        byte[] reply = LocalGateway.seal(key[0], "{}", "{\"st_sdk_config\":{}}");
        Letter decoded = codec.decode(new LetterPayload(false, reply), "iv");
        assertEquals("{}", decoded.getEnvelope());
        assertEquals("{\"st_sdk_config\":{}}", decoded.getBody());
    }

    @Test
    public void malformedPayloadDecodesToNull() {
        // The length header "12x45" is not five digits, so it cannot be parsed. decode must return
        // null rather than throw.
        assertNull(new LetterCodec(true).decode(new LetterPayload(false, "12x45body".getBytes()), null));
    }
}
