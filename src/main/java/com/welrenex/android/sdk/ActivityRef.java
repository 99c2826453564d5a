/*
 * Holds a full-screen ad activity so a WebView script bridge can reach it.
 */
package com.welrenex.android.sdk;

class ActivityRef {

    final FullScreenAdActivity activity;

    ActivityRef(FullScreenAdActivity activity) {
        this.activity = activity;
    }
}
