package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sm.up.decode.UpDecode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's back ends, which cannot be had here: a JDK HttpServer on loopback, at a
 * free port. The SDK keeps its own URLs; {@link #useAsProxy()} points the JVM's HTTP proxy
 * setting at this server, which then sees every request with its full URL.
 * <p>
 * Analytics: POST /upload keeps each body it receives.
 * <p>
 * Recommend API: /hutui_ads answers the recommend config of the ads added with {@link #addAd},
 * /video_ads an ad's config (its code and games) for its __ad_id, and /games/&lt;adId&gt;.zip a game
 * archive made for that ad; the two configs are encoded with UpDecode, as the engine decodes them.
 */
public final class StubServer {

    /** Bodies received on /upload, in order. */
    public final List<String> uploads = new CopyOnWriteArrayList<String>();

    /** An ad of the recommend config; its game folder and archive are named by its id. */
    public static final class Ad {
        public final String adId;
        public int adType = 3;
        public int weight = 1;
        public int playedTimesLimit = 10;
        /** The code of the ad's config answer. */
        public int configCode = 200;
        /** Whether its game archive answers 404. */
        public boolean gameMissing;

        Ad(String adId) {
            this.adId = adId;
        }
    }

    /** The ttl, in seconds, of the recommend config. */
    public volatile int ttl = 3600;
    /** The next this many recommend config answers are an HTML error page. */
    public final AtomicInteger htmlConfigs = new AtomicInteger();
    /** The next this many recommend config requests are answered 500. */
    public final AtomicInteger failingConfigs = new AtomicInteger();
    /** How long a game archive's answer waits, in milliseconds. */
    public volatile long gameDelayMillis;
    /** Whether an ad's config answer waits until a game archive has been answered. */
    public volatile boolean adConfigAfterGame;

    private final HttpServer server;
    private final AtomicInteger failingUploads = new AtomicInteger();
    private final Map<String, Ad> ads = new ConcurrentHashMap<String, Ad>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    private final CountDownLatch gameAnswered = new CountDownLatch(1);
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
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

    public Ad addAd(String adId) {
        Ad ad = new Ad(adId);
        ads.put(adId, ad);
        return ad;
    }

    /** How many requests reached the path. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        if ("/hutui_ads".equals(path)) {
            if (take(failingConfigs)) {
                send(exchange, 500, new byte[0]);
            } else if (take(htmlConfigs)) {
                send(exchange, 200, utf8("<!DOCTYPE html><html><body>error</body></html>"));
            } else {
                send(exchange, 200, utf8(UpDecode.encodeTextForString(recommendConfig(), null)));
            }
            return;
        }
        Ad ad = ads.get(adIdOf(exchange, path));
        if ("/video_ads".equals(path) && ad != null) {
            if (adConfigAfterGame) {
                try {
                    gameAnswered.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            JSONObject games = new JSONObject().put("games", new JSONArray()
                    .put(new JSONObject().put("offerType", 1).put("fileName", ad.adId))
                    .put(new JSONObject().put("offerType", 2).put("fileName", ad.adId)));
            JSONObject config = new JSONObject().put("code", ad.configCode).put("msg", "ad " + ad.adId)
                    .put("data", games);
            send(exchange, 200, utf8(UpDecode.encodeTextForString(config.toString(), null)));
            return;
        }
        if (path.startsWith("/games/") && ad != null && !ad.gameMissing) {
            try {
                Thread.sleep(gameDelayMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            send(exchange, 200, game(ad));
            gameAnswered.countDown();
            return;
        }
        if ("/upload".equals(path)) {
            if (take(failingUploads)) {
                send(exchange, 500, new byte[0]);
                return;
            }
            uploads.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, utf8("{\"code\":200}"));
            return;
        }
        send(exchange, 404, new byte[0]);
    }

    private String recommendConfig() throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (Ad ad : ads.values()) {
            list.put(new JSONObject().put("adId", ad.adId).put("adName", "game-" + ad.adId)
                    .put("adType", ad.adType).put("resourceUrl", "http://cdn.example/games/" + ad.adId + ".zip")
                    .put("fileSize", String.valueOf(game(ad).length)).put("weight", ad.weight)
                    .put("playedTimes", 0).put("playedTimesLimit", ad.playedTimesLimit));
        }
        return new JSONObject().put("appId", 1).put("channelId", 2).put("ttl", ttl).put("ads", list).toString();
    }

    /** The ad's id: the __ad_id parameter of a config request, the name of a game archive. */
    private static String adIdOf(HttpExchange exchange, String path) {
        if (path.startsWith("/games/") && path.endsWith(".zip")) {
            return path.substring("/games/".length(), path.length() - ".zip".length());
        }
        String query = exchange.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("__ad_id=")) {
                return param.substring("__ad_id=".length());
            }
        }
        return "";
    }

    /** A game archive: its entry page, index.html, names the ad. */
    private static byte[] game(Ad ad) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(utf8("<html><body>game " + ad.adId + "</body></html>"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static boolean take(AtomicInteger count) {
        return count.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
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
