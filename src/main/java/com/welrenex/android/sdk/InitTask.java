/*
 * Loads the AsyncTask class on whichever thread runs this task; a missing class is ignored.
 */
package com.welrenex.android.sdk;

/**
 * Posted to the main thread when SdkManager loads: loads AsyncTask there, so its handler is bound
 * to the main looper before FragmentLoadTask first runs.
 */
final class InitTask implements Runnable {

    @Override
    public final void run() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignore) {
        }
    }
}
