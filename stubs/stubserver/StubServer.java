package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's servers, on this machine: the media server (media.example: the level
 * packs under Images/ and Audio/fi/), the download check (cdn.example: check_download/
 * test_file.txt) and the promo-code server (promocodes.company.example: isvalid), which refuses
 * every code. Files are served from a folder laid out as those paths. The start and the tests
 * start it and point the app at it with the system property fel.server (AppConfig.serverUrl).
 */
public class StubServer {

    private final HttpServer server;
    private final File root;

    public StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/isvalid", exchange -> send(exchange, 400,
                "{\"error\":{\"message\":\"Promo code not found\"}}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", this::serveFile);
        server.start();
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static StubServer start(File root) throws IOException {
        StubServer stub = new StubServer(root);
        System.setProperty("fel.server", stub.baseUrl());
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        System.clearProperty("fel.server");
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
