package app.letter.request;

import app.config.PayConfig;
import app.letter.Letter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test gateway on 127.0.0.1: opens the SDK's encrypted letters with its own RSA key (set as
 * PayConfig.rsaPublicKey) and answers with a letter sealed by the request's session key.
 */
public class LocalGateway {
    /**
     * These fields are written on the server's thread and read on the test thread, hence the
     * thread-safe list and the volatile fields.
     */
    public final List<Letter> received = new CopyOnWriteArrayList<>();
    public volatile String replyBody = "{}";
    public volatile int status = 200;
    public volatile long delay;
    private final KeyPair keys;
    private final HttpServer server;

    public LocalGateway() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // PayConfig is set through the class, so only the most recently created gateway can open
        // the letters the SDK sends.
        PayConfig.rsaPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // Port 0 lets the system pick a free port. The gateway URL below reads back the port it
        // chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        PayConfig.gatewayUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mgw.htm";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String[] keyOut = new String[1];
            // The header says whether the body was gzipped before encryption. open undoes that
            // after decrypting.
            boolean gzip = Boolean.parseBoolean(exchange.getRequestHeaders().getFirst("msp-gzip"));
            received.add(open(exchange.getRequestBody().readAllBytes(), gzip, keyOut));
            // With a delay, the request is already recorded while its reply is still held back.
            Thread.sleep(delay);
            // Non-200 replies have no body.
            byte[] reply = status == 200 ? seal(keyOut[0], "{}", replyBody) : new byte[0];
            exchange.getResponseHeaders().set("msp-gzip", "false");
            // A length of -1 tells HttpServer there is no body, so writing the empty array adds
            // nothing. A length of 0 would mean chunked.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
        } catch (Exception e) {
            // Errors are only printed. The finally still closes the exchange, so the client sees
            // the connection end.
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Reads [envelope][RSA(session key)][3DES(body)]; the session key goes to keyOut[0]. */
    public Letter open(byte[] data, boolean gzip, String[] keyOut) throws Exception {
        // Each segment is a 5-digit decimal length followed by that many bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String envelope = new String(segment(in));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The decrypted session key is kept as text; its bytes become the 3DES key.
        keyOut[0] = new String(rsa.doFinal(segment(in)));
        byte[] body = des(Cipher.DECRYPT_MODE, keyOut[0], segment(in));
        if (gzip) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        return new Letter(envelope, new String(body));
    }

    /** Writes a reply [envelope][3DES(body)] as the SDK's decode reads it. */
    public static byte[] seal(String key, String envelope, String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The envelope goes in clear and the body encrypted, each preceded by its length in five
        // digits, e.g. 42 bytes -> "00042". A part of 100000 bytes or more would need six digits
        // and break the format.
        for (byte[] part : new byte[][]{envelope.getBytes(), des(Cipher.ENCRYPT_MODE, key, body.getBytes())}) {
            out.write(String.format("%05d", part.length).getBytes());
            out.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] segment(DataInputStream in) throws Exception {
        byte[] len = new byte[5];
        in.readFully(len);
        // A header that is not all digits makes parseInt throw, and handle() then prints the
        // error.
        byte[] part = new byte[Integer.parseInt(new String(len))];
        in.readFully(part);
        return part;
    }

    // The SDK's IV always comes out as zeros (CipherHelper.generateIv).
    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // DESede expects a 24-byte key, so key.getBytes() must have that length. The 8-byte IV
        // matches the 3DES block size.
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }
}
