/*
 * Chrome client for the ad fragment's WebView that ignores its fragment and returns true for every
 * console message, marking each as handled so none reaches the log.
 */
package com.welrenex.android.sdk;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogClient extends WebChromeClient {

    ConsoleLogClient(final AdFragment fragment) {

    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        return true;
    }
}
