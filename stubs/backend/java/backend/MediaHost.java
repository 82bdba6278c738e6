/*
 * Stand-in for the video CDN behind the lesson play addresses (videocode). The video renderer is a device that draws
 * no frame here, so each lesson is served as a silent MPEG audio stream of the lesson's length: ExoPlayer reads it,
 * buffers, plays, pauses, seeks and changes speed on it as on the real stream, and its position runs with the clock.
 * GET /media/<id>.mp3 answers the stream of the lesson or audio paper <id> (Range requests give 206 with the asked
 * bytes); the morning and evening papers' audio comes from here too. The CDN's https address (httpsUrl: the short-video
 * player plays https only) is served the same on a port of its own with a certificate for 127.0.0.1 (tls()), which the
 * test device trusts as a phone trusts the CDN's.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class MediaHost {
    /** MPEG-2 Layer III, 8 kbit/s, 16 kHz, mono: 576 samples (36 ms) in a 36-byte frame. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xF3, (byte) 0x18, (byte) 0xC4};
    private static final int FRAME_BYTES = 36;
    private static final Pattern PATH = Pattern.compile("/media/(\\w+)\\.mp3");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Store store;
    private final HttpServer http;
    private final Map<Integer, byte[]> streams = new ConcurrentHashMap<>();
    private HttpsServer https;
    private static SSLContext tls;

    MediaHost(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/media/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "media");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String url(String vid) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/media/" + vid + ".mp3";
    }

    /** The stream's https address (the server for it starts with the first one asked for). */
    public synchronized String httpsUrl(String vid) {
        if (https == null) {
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/media/", this::serve);
            https.setExecutor(http.getExecutor());
            https.start();
        }
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/media/" + vid + ".mp3";
    }

    /** The CDN's TLS: a key and certificate for 127.0.0.1 made by the JDK's keytool, once a JVM; it also trusts it. */
    public static synchronized SSLContext tls() {
        if (tls == null) {
            try {
                File file = File.createTempFile("media-host", ".p12");
                file.delete();
                file.deleteOnExit();
                char[] pass = "media-host".toCharArray();
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                        "-alias", "cdn", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1").redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(file)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                km.init(keys, pass);
                TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tm.init(keys);
                SSLContext c = SSLContext.getInstance("TLS");
                c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
                // the JDK's TLS sets up its groups now, before a test's sandbox puts Conscrypt first among the providers
                c.createSSLEngine();
                tls = c;
            } catch (Exception e) {
                throw new IllegalStateException("no certificate for the media host", e);
            }
        }
        return tls;
    }

    /** A silent stream lasting the given seconds. */
    static byte[] silence(int seconds) {
        int frames = (int) Math.ceil(seconds * 16000 / 576.0);
        byte[] out = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(FRAME_HEADER, 0, out, i * FRAME_BYTES, FRAME_HEADER.length);
        }
        return out;
    }

    /** Seconds of the lesson, audio paper, micro class, short video or live class (its stream) with the id, or -1 when there is none. */
    private int length(String id) {
        JsonObject lesson = store.find("videoLessons", "vid", id);
        if (lesson != null) return lesson.get("timelength").getAsInt();
        for (String table : new String[]{"morningPapers", "eveningPapers"}) {
            JsonObject paper = store.find(table, "id", id);
            if (paper != null) return Integer.parseInt(Store.str(paper, "audioTime"));
        }
        JsonObject micro = store.find("microClasses", "id", id);
        if (micro != null) return Integer.parseInt(Store.str(micro, "timelength"));
        JsonObject shortVideo = store.find("shortVideos", "keyId", id);
        if (shortVideo != null) return shortVideo.get("duration").getAsInt();
        JsonObject live = store.find("lives", "liveId", id);
        if (live != null) return (int) java.time.Duration.between(LiveHandler.start(live), LiveHandler.end(live)).getSeconds();
        return -1;
    }

    private void serve(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        int seconds = m.matches() ? length(m.group(1)) : -1;
        if (seconds < 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = streams.computeIfAbsent(seconds, MediaHost::silence);
        int from = 0;
        int to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : RANGE.matcher(range);
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (r != null && r.matches()) {
            from = Integer.parseInt(r.group(1));
            if (!r.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(r.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, data.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, to - from + 1);
        }
    }
}
