package com.bribevex.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed publish/subscribe. Handlers are public methods annotated {@link Subscribe} with a
 * single event parameter. Dispatch is by the event's exact runtime class — a handler for a
 * supertype does NOT receive events of its subtypes.
 * Handlers run on whichever thread posts the event.
 */
public final class EventBus {

    private static final class Handler {
        final Object target;
        final Method method;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
            // setAccessible lets invoke reach a public method even when the subscriber's class
            // itself is not public.
            method.setAccessible(true);
        }
    }

    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();

    /** Scan {@code subscriber} for {@link Subscribe} methods and route their events to it. */
    public synchronized void register(Object subscriber) {
        // getMethods returns only public methods, inherited ones included, so a non-public
        // @Subscribe method is never registered.
        for (Method m : subscriber.getClass().getMethods()) {
            if (!m.isAnnotationPresent(Subscribe.class)) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1) {
                System.err.println("[plugin] @Subscribe needs exactly 1 arg: " + m);
                continue;
            }
            // Handlers are keyed by the declared parameter type, while post looks up the event's
            // exact runtime class, so a handler taking an interface or supertype is never called.
            List<Handler> list = handlers.get(params[0]);
            if (list == null) {
                list = new ArrayList<Handler>();
                handlers.put(params[0], list);
            }
            list.add(new Handler(subscriber, m));
        }
    }

    /** Remove every handler that belongs to {@code subscriber}. */
    public synchronized void unregister(Object subscriber) {
        for (List<Handler> list : handlers.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                // Walks backwards so removing by index does not skip the next handler. Matching is
                // by reference, not equals.
                if (list.get(i).target == subscriber) list.remove(i);
            }
        }
    }

    /**
     * Post an event to every subscriber of its exact runtime class. Iteration is over a
     * snapshot so handlers may (un)register re-entrantly. Handler exceptions are contained.
     */
    public void post(Object event) {
        List<Handler> snapshot;
        synchronized (this) {
            // A null event throws here, out of post, before any handler runs.
            List<Handler> list = handlers.get(event.getClass());
            if (list == null || list.isEmpty()) return;
            snapshot = new ArrayList<Handler>(list);
        }
        for (int i = 0; i < snapshot.size(); i++) {
            Handler h = snapshot.get(i);
            try {
                h.method.invoke(h.target, event);
            } catch (Throwable t) {
                System.err.println("[plugin] handler failed: " + h.method);
                t.printStackTrace();
            }
        }
    }
}
