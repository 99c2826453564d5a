/*
 * Wraps a URL in an EventRecord of type URL, with the address under the url extra, and passes it
 * with the context to EventLogger.
 */
package com.welrenex.android.sdk;

import android.content.Context;

/**
 * Reports each page an ad WebView starts to open as a URL event.
 */
final class UrlTracker {

    private UrlTracker() {
    }

    static void track(Context c, String url) {
        EventRecord r = new EventRecord();
        r.setEventType("URL");
        r.putExtra("url", url);
        EventLogger.logEvent(r, c);
    }
}
