package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's back ends, which cannot be had here: a JDK HttpServer on loopback, at a
 * free port. The SDK keeps its own URLs; {@link #useAsProxy()} points the JVM's HTTP proxy
 * setting at this server, which then sees every request with its full URL.
 * <p>
 * Analytics: POST /upload keeps each body it receives.
 */
public final class StubServer {

    /** Bodies received on /upload, in order. */
    public final List<String> uploads = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final AtomicInteger failingUploads = new AtomicInteger();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    /** Sets http.proxyHost and http.proxyPort to this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** The next {@code count} uploads are answered 500 and not kept. */
    public void failUploads(int count) {
        failingUploads.set(count);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if ("/upload".equals(path)) {
            if (failingUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                send(exchange, 500, new byte[0]);
                return;
            }
            uploads.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 404, new byte[0]);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
