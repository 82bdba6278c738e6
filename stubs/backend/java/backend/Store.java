/*
 * Stand-in for the app's backend: the in-memory store, loaded from the JSON seed file. Each top-level array of the
 * seed is a table of objects; "config" holds single values. Endpoints read and change it under its lock.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Store {
    private final JsonObject root;
    /** sessionid -> uid */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** uid -> the session of its latest login */
    private final Map<String, String> latest = new ConcurrentHashMap<>();
    private long nextId = 100000;

    public Store(JsonObject root) {
        this.root = root;
        for (JsonObject u : all("users")) {
            if (u.has("sessionid")) sessions.put(u.get("sessionid").getAsString(), u.get("uid").getAsString());
        }
    }

    public static Store load(Path seed) throws IOException {
        return new Store(JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public synchronized JsonObject config() {
        if (!root.has("config")) root.add("config", new JsonObject());
        return root.getAsJsonObject("config");
    }

    /** The objects of a table (a copy of the list; the objects are the stored ones). */
    public synchronized List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr = root.getAsJsonArray(table);
        if (arr != null) {
            for (JsonElement e : arr) out.add(e.getAsJsonObject());
        }
        return out;
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(table)) {
            if (test.test(o)) out.add(o);
        }
        return out;
    }

    /** The first object of the table whose field equals value (compared as strings), or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : all(table)) {
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** How many rows of the table have the field (plain values, so that a test in the Robolectric sandbox can ask). */
    public synchronized int countWith(String table, String field) {
        return where(table, o -> o.has(field)).size();
    }

    public synchronized void add(String table, JsonObject row) {
        if (!root.has(table)) root.add(table, new JsonArray());
        root.getAsJsonArray(table).add(row);
    }

    public synchronized boolean remove(String table, Predicate<JsonObject> test) {
        JsonArray arr = root.getAsJsonArray(table);
        if (arr == null) return false;
        boolean removed = false;
        for (int i = arr.size() - 1; i >= 0; i--) {
            if (test.test(arr.get(i).getAsJsonObject())) {
                arr.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    public synchronized String newId() {
        long id;
        do {
            id = ++nextId;
        } while (find("users", "uid", String.valueOf(id)) != null);
        return String.valueOf(id);
    }

    /** Opens a new session for the user and returns its id. */
    public String openSession(JsonObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.get("uid").getAsString());
        latest.put(user.get("uid").getAsString(), sid);
        return sid;
    }

    /** Whether a later login of the same user has opened another session. */
    public boolean sessionSuperseded(String sid) {
        String uid = sessions.get(sid);
        return uid != null && latest.containsKey(uid) && !sid.equals(latest.get(uid));
    }

    /** Ends one session (logout): the session is unknown from then on. */
    public void closeSession(String sid) {
        if (sid != null) sessions.remove(sid);
    }

    /** Ends every session of the user (account closed). */
    public void closeSessionsOf(String uid) {
        sessions.values().removeIf(uid::equals);
        latest.remove(uid);
    }

    public boolean sessionKnown(String sid) {
        return sid != null && sessions.containsKey(sid);
    }

    public JsonObject userOfSession(String sid) {
        if (sid == null || sid.isEmpty()) return null;
        String uid = sessions.get(sid);
        return uid == null ? null : find("users", "uid", uid);
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
