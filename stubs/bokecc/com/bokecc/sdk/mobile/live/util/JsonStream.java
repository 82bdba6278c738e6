/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

/** Reads the replay meta-data files: a file's reader, and a JSON array handed over element by element. */
public final class JsonStream {
    private static final Gson GSON = new Gson();

    private JsonStream() {
    }

    public interface CallBack<T> {
        void onNext(T object);
    }

    public static Reader getFileReader(String path) throws FileNotFoundException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
    }

    /**
     * Each element of the array becomes a T: through its JSONObject constructor where it has one, else by
     * its fields' names. The reader is closed.
     */
    public static <T> void analysisArray(Reader reader, Class<T> type, CallBack<T> callBack) throws Exception {
        StringBuilder text = new StringBuilder();
        try {
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) > 0) {
                text.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        JSONArray array = new JSONArray(text.toString());
        Constructor<T> fromJson = null;
        try {
            fromJson = type.getConstructor(JSONObject.class);
        } catch (NoSuchMethodException ignored) {
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            callBack.onNext(fromJson != null ? fromJson.newInstance(item) : GSON.fromJson(item.toString(), type));
        }
    }
}
