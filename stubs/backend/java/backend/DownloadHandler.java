/*
 * Stand-in for the app's backend: the downloads area (offline caching of lessons and handouts, live-course documents,
 * the study centre's data downloads), and the bytes the app downloads. Lesson addresses come from "videoLessons"
 * (a locked lesson, neither free nor bought, answers 10004 as the server does); documents from "documents"
 * (id, courseId, categoryId, liveId, type 1 handout / 2 courseware / 3 preview material, class, title, pages, addtime).
 * Files: GET /files/video/<vid>.mp4 (the lesson's silent stream, as the media host plays it), /files/handout/<vid>.pdf
 * (the lesson's handout) and /files/doc/<id>.pdf (a document) are PDFs with the stored page count; the Baijiayun vod
 * host, GET /bjy/vod/<vid>?token= and /bjy/playback/<id>?token=, answers the lesson's stream for a token this area
 * issued for that lesson (or the Baijiayun area's play token of the lesson), 403 otherwise. Range requests give 206
 * with the asked bytes, so downloads resume.
 * A test may stall the line (stalled): each file transfer then sends its first 64 KB, then a byte every 5 s, until the
 * line is freed, as on a network that all but stops, so that a download is seen while it runs.
 * The Gensee site of the ZhanShi recordings ("genseeVods": id, number, password, title, timelength, startTime, endTime):
 * GET /gensee/vod?number=&pwd= finds a recording by its number and password (errcode 15 no such number, 16 wrong
 * password), ?id= gives one by its id; GET /gensee/file/<id> is the recording's file (its silent stream);
 * GET /gensee/live?number=&pwd= answers a live class of "genseeLives" (number, password, title, startTime, endTime).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.str;

public final class DownloadHandler implements BackendServer.Area {
    /** errcode the download screens read as "buy the course first". */
    static final int NOT_BOUGHT = 10004;
    private static final Pattern FILE = Pattern.compile("/files/(video|handout|doc)/(\\w+)\\.(mp4|pdf)");
    private static final Pattern BJY = Pattern.compile("/bjy/(vod|playback)/(\\w+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** While set, a file transfer stops after its first 64 KB until it is cleared. */
    public static volatile boolean stalled;

    private BackendServer server;
    private Store store;
    /** Baijiayun play tokens issued by getVideocodeBatch: token -> lesson vid. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer s) {
        server = s;
        store = s.store;
        s.route("/knowPoint/getVideocodeBatch", this::videoCodes);
        s.route("/knowPoint/getKejianList", this::handouts);
        s.route("/live/getLiveDocumentlist", this::liveDocuments);
        s.route("/pc/study/getdataDownloadlist", this::dataDownloads);
        s.routeFiles("/files/", this::file);
        s.routeFiles("/bjy/", this::bjyFile);
        s.route("/gensee/vod", this::genseeVod);
        s.route("/gensee/live", this::genseeLive);
        s.routeFiles("/gensee/file/", this::genseeFile);
    }

    private String base() {
        return server.baseUrl();
    }

    /** The lessons of a "|"-joined channelnumber, in its order; a lesson the user may not open ends the request. */
    private List<JsonObject> openLessons(Request req, Store store, JsonObject user) {
        String courseId = req.param("courseid");
        List<JsonObject> out = new ArrayList<>();
        for (String vid : new LinkedHashSet<>(List.of(req.required("channelnumber").split("\\|")))) {
            JsonObject l = VideoHandler.lesson(store, courseId, vid.trim());
            if (l == null) throw new Request.Invalid("课程视频不存在: " + vid);
            boolean free = l.get("isfree").getAsInt() == 1;
            if (!free && !VideoHandler.bought(store, user, str(l, "courseId"))) {
                return null;
            }
            out.add(l);
        }
        return out;
    }

    JsonObject videoCodes(Request req, Store store) {
        JsonObject user = req.user(store);
        List<JsonObject> lessons = openLessons(req, store, user);
        if (lessons == null) return Reply.error(NOT_BOUGHT, "您还未购买该课程");
        JsonArray list = new JsonArray();
        JsonArray bjy = new JsonArray();
        for (JsonObject l : lessons) {
            String vid = str(l, "vid");
            JsonObject v = new JsonObject();
            v.addProperty("channelnumber", vid);
            v.addProperty("url", base() + "/files/video/" + vid + ".mp4");
            list.add(v);
            JsonObject m = VideoHandler.module(store, str(l, "courseId"), str(l, "module"));
            if (m != null && m.get("videosource").getAsInt() == 3) {
                String token = UUID.nameUUIDFromBytes((vid + ":" + str(user, "uid")).getBytes(StandardCharsets.UTF_8)).toString();
                tokens.put(token, vid);
                JsonObject p = new JsonObject();
                p.addProperty("vid", vid);
                p.addProperty("token", token);
                JsonObject b = new JsonObject();
                b.addProperty("channelnumber", vid);
                b.add("parameters", p);
                bjy.add(b);
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("bjy_list", bjy);
        return Reply.ok(out);
    }

    JsonObject handouts(Request req, Store store) {
        JsonObject user = req.user(store);
        List<JsonObject> lessons = openLessons(req, store, user);
        if (lessons == null) return Reply.error(NOT_BOUGHT, "您还未购买该课程");
        JsonArray list = new JsonArray();
        for (JsonObject l : lessons) {
            JsonObject v = new JsonObject();
            v.addProperty("channelnumber", str(l, "vid"));
            v.addProperty("kejian", base() + "/files/handout/" + str(l, "vid") + ".pdf");
            v.addProperty("title", str(l, "title"));
            list.add(v);
        }
        return Reply.ok("list", list);
    }

    JsonObject liveDocuments(Request req, Store store) {
        req.user(store);
        String courseId = req.required("courseId");
        // the live-course screens ask by the live's channel for all its documents (no type)
        String type = req.param("type");
        JsonObject live = req.param("channelNumber").isEmpty() ? null : store.find("lives", "channelNumber", req.param("channelNumber"));
        String liveId = live != null ? str(live, "liveId") : req.param("channelNumber").isEmpty() ? req.param("liveid") : "-";
        JsonArray list = new JsonArray();
        for (JsonObject d : store.where("documents", x -> str(x, "courseId").equals(courseId) && (type.isEmpty() || str(x, "type").equals(type))
                && (liveId.isEmpty() || str(x, "liveId").equals(liveId)))) {
            JsonObject v = new JsonObject();
            v.addProperty("id", str(d, "id"));
            v.addProperty("type", str(d, "type"));
            v.addProperty("fileType", "pdf");
            v.addProperty("title", str(d, "title"));
            v.addProperty("fileUrl", base() + "/files/doc/" + str(d, "id") + ".pdf");
            list.add(v);
        }
        return Reply.ok("list", list);
    }

    JsonObject dataDownloads(Request req, Store store) {
        req.user(store);
        String courseId = req.param("courseid");
        String categoryId = req.param("categoryid");
        String kind = req.param("class");
        int page = Math.max(1, req.intParam("pageindex", 1));
        int size = Math.max(1, req.intParam("pagesize", 10));
        List<JsonObject> docs = store.where("documents", x -> (courseId.isEmpty() || str(x, "courseId").equals(courseId))
                && (categoryId.isEmpty() || str(x, "categoryId").equals(categoryId)));
        Set<String> kinds = new LinkedHashSet<>();
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject d : docs) {
            kinds.add(str(d, "class"));
            if (kind.isEmpty() || str(d, "class").equals(kind)) chosen.add(d);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(chosen.size(), page * size); i++) {
            JsonObject d = chosen.get(i);
            JsonObject v = new JsonObject();
            v.addProperty("id", str(d, "id"));
            v.addProperty("title", str(d, "title"));
            v.addProperty("bigclass", str(d, "class"));
            v.addProperty("documentClass", str(d, "class"));
            v.addProperty("courseid", str(d, "courseId"));
            v.addProperty("addtime", str(d, "addtime"));
            v.addProperty("fileext", "pdf");
            v.addProperty("size", String.valueOf(pdf(str(d, "title"), d.get("pages").getAsInt()).length));
            v.addProperty("fileurl", base() + "/files/doc/" + str(d, "id") + ".pdf");
            list.add(v);
        }
        JsonArray kindList = new JsonArray();
        kinds.forEach(kindList::add);
        JsonObject out = new JsonObject();
        out.addProperty("count", chosen.size());
        out.add("kindList", kindList);
        out.add("list", list);
        return Reply.ok(out);
    }

    private void file(HttpExchange ex) throws IOException {
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        byte[] bytes = null;
        if (m.matches()) {
            if (m.group(1).equals("doc")) {
                JsonObject d = store.find("documents", "id", m.group(2));
                if (d != null) bytes = pdf(str(d, "title"), d.get("pages").getAsInt());
            } else {
                JsonObject l = store.find("videoLessons", "vid", m.group(2));
                if (l != null) {
                    int seconds = l.get("timelength").getAsInt();
                    bytes = m.group(1).equals("video") ? MediaHost.silence(seconds) : pdf(str(l, "title"), 1 + seconds / 300);
                }
            }
        }
        send(ex, bytes);
    }

    private void bjyFile(HttpExchange ex) throws IOException {
        Matcher m = BJY.matcher(ex.getRequestURI().getPath());
        String query = ex.getRequestURI().getQuery();
        String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
        // a token this area issued, or a lesson's play token from the Baijiayun area (the other version's cache screens)
        if (!m.matches() || !(m.group(2).equals(tokens.get(token))
                || m.group(1).equals("vod") && BjyHandler.isPlayToken(store, token, m.group(2)))) {
            ex.sendResponseHeaders(403, -1);
            ex.close();
            return;
        }
        JsonObject l = store.find("videoLessons", "vid", m.group(2));
        send(ex, l == null ? null : MediaHost.silence(l.get("timelength").getAsInt()));
    }

    JsonObject genseeVod(Request req, Store store) {
        JsonObject v;
        if (!req.param("id").isEmpty()) {
            v = store.find("genseeVods", "id", req.param("id"));
            if (v == null) return Reply.error(15, "点播不存在");
        } else {
            v = store.find("genseeVods", "number", req.required("number"));
            if (v == null) return Reply.error(15, "点播编号不存在");
            if (!str(v, "password").equals(req.param("pwd"))) return Reply.error(16, "点播密码错误");
        }
        JsonObject out = new JsonObject();
        out.addProperty("vodId", str(v, "id"));
        out.addProperty("subject", str(v, "title"));
        out.addProperty("duration", v.get("timelength").getAsLong() * 1000);
        out.addProperty("startTime", str(v, "startTime"));
        out.addProperty("endTime", str(v, "endTime"));
        return Reply.ok(out);
    }

    JsonObject genseeLive(Request req, Store store) {
        JsonObject v = store.find("genseeLives", "number", req.required("number"));
        if (v == null) return Reply.error(15, "直播编号不存在");
        if (!str(v, "password").equals(req.param("pwd"))) return Reply.error(16, "直播密码错误");
        JsonObject out = new JsonObject();
        out.addProperty("subject", str(v, "title"));
        out.addProperty("startTime", str(v, "startTime"));
        out.addProperty("endTime", str(v, "endTime"));
        return Reply.ok(out);
    }

    private void genseeFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/gensee/file/".length());
        JsonObject v = store.find("genseeVods", "id", id);
        send(ex, v == null ? null : MediaHost.silence(v.get("timelength").getAsInt()));
    }

    /** The whole file, or the asked range of it (206); 404 when there is no such file. */
    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : RANGE.matcher(range);
        if (r != null && r.matches()) {
            from = Integer.parseInt(r.group(1));
            if (!r.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(r.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".pdf") ? "application/pdf"
                : ex.getRequestURI().getPath().startsWith("/gensee/") ? "audio/mpeg" : "video/mp4");
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            int head = Math.min(to - from + 1, 64 * 1024);
            out.write(bytes, from, head);
            out.flush();
            long sent = System.currentTimeMillis();
            // a stalled transfer is a download under way, not an answer the app waits on: it is not counted in hand
            boolean held = stalled && head < to - from + 1;
            if (held) BackendServer.get().inFlight.decrementAndGet();
            try {
                while (stalled && head < to - from + 1) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    // a byte every 5 s keeps the line within the downloaders' 15 s read timeout
                    if (System.currentTimeMillis() - sent >= 5000) {
                        out.write(bytes, from + head++, 1);
                        out.flush();
                        sent = System.currentTimeMillis();
                    }
                }
            } finally {
                if (held) BackendServer.get().inFlight.incrementAndGet();
            }
            out.write(bytes, from + head, to - from + 1 - head);
        }
    }

    /** A PDF document of the given pages, each showing the title. */
    static byte[] pdf(String title, int pages) {
        StringBuilder doc = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        String ascii = title.replaceAll("[^ -~]", "?").replace("(", "[").replace(")", "]");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String text = "BT /F1 18 Tf 72 770 Td (" + ascii + " - " + (i + 1) + "/" + pages + ") Tj ET";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(doc.length());
            doc.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = doc.length();
        doc.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) doc.append(String.format("%010d 00000 n \n", off));
        doc.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return doc.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
