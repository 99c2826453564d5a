package com.welrenex.android.sdk;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogClient extends WebChromeClient {

    /**
     * The fragment argument is not stored.
     */
    ConsoleLogClient(final AdFragment fragment) {

    }

    /**
     * Returning true marks every console message as handled, so the WebView does not pass it on.
     */
    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        StringBuilder b = new StringBuilder();
        b.append(consoleMessage.message()).append(" -- From line ").append(consoleMessage.lineNumber()).append(" of ").append(consoleMessage.sourceId());
        return true;
    }
}
