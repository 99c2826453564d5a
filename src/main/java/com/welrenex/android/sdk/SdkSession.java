/*
 * Keeps one lazily created session per process; its id is a placeholder until start() replaces it
 * with a random UUID, and every later start() replaces it again.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * The current SDK session. start() opens a new one; every request carries its id.
 */
final class SdkSession {

    private static SdkSession instance;
    String sessionId = "NotAvailable";

    private SdkSession() {
    }

    static synchronized SdkSession getInstance(Context c) {
        if (instance == null) {
            instance = new SdkSession();
        }

        return instance;
    }

    void start() {
        sessionId = UUID.randomUUID().toString();
    }
}
