package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.http.client.Base64;
import app.http.client.StringScrambler;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1.
 * POST /androidApp/init answers {code:0, msg, data} with data encoded the way the app's client
 * decodes it (Base64, then StringScrambler), data being the settings file's JSON (url,
 * protocol, update, ...) where "{base}" stands for this server's address. POST /androidApp/log
 * keeps what it is sent. GET serves the files beside the settings file (the home page).
 */
public class BackendServer {
    private final HttpServer server;
    private final File settings;
    /** The decoded params of each init request, and each log body, in order. */
    public final List<String> initParams = new CopyOnWriteArrayList<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public BackendServer(int port, File settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/androidApp/init")) {
            String param = URLDecoder.decode(body.replaceFirst("^param=", ""), "UTF-8");
            initParams.add(new String(Base64.decode(StringScrambler.decode(param)), StandardCharsets.UTF_8));
            String data = read(settings).replace("{base}", getBaseUrl());
            String encoded = StringScrambler.encode(Base64.encode(data.getBytes(StandardCharsets.UTF_8)));
            reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + encoded + "\"}");
        } else if (path.equals("/androidApp/log")) {
            logs.add(URLDecoder.decode(body, "UTF-8"));
            reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"ok\",\"data\":\"\"}");
        } else {
            File file = new File(settings.getParentFile(), path.substring(1));
            if (path.contains("..") || !file.isFile()) {
                reply(exchange, 404, "text/plain", "not found");
            } else {
                reply(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", read(file));
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
