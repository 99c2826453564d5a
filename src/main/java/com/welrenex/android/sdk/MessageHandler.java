/*
 * Turns four message codes from the service into SdkManager updates on the main thread.
 */
package com.welrenex.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

/**
 * Receives the service's replies on the main thread and passes them to the manager: a bundle or
 * URL is kept as pending and its callbacks notified (bundles also go to the listeners), a failure
 * notifies the matching callbacks.
 */
final class MessageHandler extends Handler {

    static final int BUNDLE_RECEIVED = 0;
    static final int URL_RECEIVED = 1;
    static final int BUNDLE_FAILED = 2;
    static final int URL_FAILED = 3;

    private final SdkManager manager;

    MessageHandler(SdkManager manager) {
        // Being bound to the main looper means handleMessage runs on the main thread, whichever
        // thread created the handler.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // One timestamp serves as both the stored date and the callback argument, so the two
        // always match.
        Date now = new Date();

        switch (msg.what) {
            case BUNDLE_RECEIVED:
                manager.pendingBundle = msg.getData();
                manager.pendingBundleDate = now;
                // pendingBundle is stored before the callbacks run, so callbacks and listeners see
                // the same bundle.
                SdkManager.notifyBundleReceived(manager, manager.pendingBundle, now);
                manager.notifyListeners(manager.pendingBundle);
                break;
            case URL_RECEIVED:
                // getString gives null when the message carries no url. Codes outside the four
                // constants fall through the switch unhandled.
                manager.pendingUrl = msg.getData().getString("url");
                manager.pendingUrlDate = now;
                SdkManager.notifyUrlReceived(manager, manager.pendingUrl, now);
                break;
            case BUNDLE_FAILED:
                SdkManager.notifyBundleFailed(manager);
                break;
            case URL_FAILED:
                SdkManager.notifyUrlFailed(manager);
                break;
        }
    }
}
