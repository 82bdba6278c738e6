/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.socket.emitter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Event listeners by name (the SDK's socket.io client fork). */
public class Emitter {
    public interface Listener {
        void call(Object... args);
    }

    /** Told the name of every event that arrives. */
    public interface AllEventListener {
        void call(String event);
    }

    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();
    private final Map<Listener, Listener> onceWrappers = new ConcurrentHashMap<>();

    public Emitter on(String event, Listener listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
        return this;
    }

    public Emitter once(final String event, final Listener listener) {
        Listener wrapper = new Listener() {
            @Override
            public void call(Object... args) {
                off(event, this);
                listener.call(args);
            }
        };
        onceWrappers.put(listener, wrapper);
        return on(event, wrapper);
    }

    /** Removes every listener. */
    public Emitter off() {
        listeners.clear();
        onceWrappers.clear();
        return this;
    }

    public Emitter off(String event) {
        listeners.remove(event);
        return this;
    }

    public Emitter off(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
            Listener wrapper = onceWrappers.remove(listener);
            if (wrapper != null) {
                list.remove(wrapper);
            }
        }
        return this;
    }

    /** Calls the event's listeners with the arguments. */
    public Emitter emit(String event, Object... args) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            for (Listener listener : list) {
                listener.call(args);
            }
        }
        return this;
    }

    public boolean hasListeners(String event) {
        List<Listener> list = listeners.get(event);
        return list != null && !list.isEmpty();
    }
}
