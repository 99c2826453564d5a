/*
 * Finishes the owning FullScreenAdActivity when the page calls window.close(), since the WebView
 * reports that through onCloseWindow.
 */
package com.welrenex.android.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the full-screen ad when its page closes its window.
 */
final class FullScreenChromeClient extends WebChromeClient {

    private final FullScreenAdActivity activity;

    FullScreenChromeClient(FullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        activity.finish();
    }
}
