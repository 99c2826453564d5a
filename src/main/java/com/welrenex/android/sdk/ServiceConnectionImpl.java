/*
 * Hands the binder of the bound service to the manager. On connect the binder is wrapped in a
 * Messenger and stored in manager.serviceMessenger, and on disconnect that field is set back to
 * null. The field therefore holds a messenger only while the connection lasts.
 */
package com.welrenex.android.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the manager's messenger to the bound service while the connection lasts.
 */
final class ServiceConnectionImpl implements ServiceConnection {

    private final SdkManager manager;

    ServiceConnectionImpl(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        manager.serviceMessenger = new Messenger(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        manager.serviceMessenger = null;
    }
}
