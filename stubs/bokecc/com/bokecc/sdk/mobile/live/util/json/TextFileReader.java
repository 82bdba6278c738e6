/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util.json;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A JSON file read step by step: into an object or array, then each value in turn (an object's names and values
 * alternate; a nested object or array comes as its JSON text). Also reads a file whole or line by line. A file that
 * is not such JSON ends the reading with an IllegalStateException.
 */
public class TextFileReader {
    private final Reader reader;
    private JsonReader json;
    private BufferedReader lines;

    public TextFileReader(Reader reader) {
        this.reader = reader;
    }

    private JsonReader json() {
        if (json == null) {
            json = new JsonReader(reader);
            json.setLenient(true);
        }
        return json;
    }

    public void beginObject() {
        try {
            json().beginObject();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void endObject() {
        try {
            json().endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void beginArray() {
        try {
            json().beginArray();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void endArray() {
        try {
            json().endArray();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public boolean hasNext() {
        try {
            return json().hasNext();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The next name or value: a String for names, strings and numbers, Boolean, null, or an object's/array's JSON text. */
    public Object nextValue() {
        try {
            JsonReader r = json();
            JsonToken token = r.peek();
            switch (token) {
                case NAME:
                    return r.nextName();
                case STRING:
                case NUMBER:
                    return r.nextString();
                case BOOLEAN:
                    return r.nextBoolean();
                case NULL:
                    r.nextNull();
                    return null;
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    return JsonParser.parseReader(r).toString();
                default:
                    throw new IllegalStateException("no value at " + token);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String readLine() {
        try {
            if (lines == null) {
                lines = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
            }
            return lines.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** The rest of the file as text. */
    public String readText() {
        StringBuilder text = new StringBuilder();
        try {
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) > 0) {
                text.append(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
        return text.toString();
    }

    public String readAll() {
        String text = readText();
        close();
        return text;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException ignored) {
        }
    }
}
