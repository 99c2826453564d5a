/*
 * Wraps a single Tracker in a lazily created singleton. track copies a parameter map into an
 * EventRecord and passes it to EventLogger.logEvent, which queues it on the sender thread.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's analytics: its tracker sends a named event with string parameters to the SDK server.
 */
final class Analytics {

    private static Analytics instance;
    private final Tracker tracker = new Tracker();

    private Analytics() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; the context
     * argument is not used.
     */
    static synchronized Analytics getInstance(Context c) {
        if (instance == null) {
            instance = new Analytics();
        }

        return instance;
    }

    Tracker getTracker() {
        return tracker;
    }

    static final class Tracker {

        void track(Context c, String name, Map params) {
            EventRecord r = new EventRecord();
            r.setEventType(name);
            Iterator<Map.Entry> it = params.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry e = it.next();
                // String.valueOf turns a null key or value into "null"; params itself must not be
                // null.
                r.putExtra(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }

            EventLogger.logEvent(r, c);
        }
    }
}
