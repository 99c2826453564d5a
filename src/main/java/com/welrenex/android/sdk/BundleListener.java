/*
 * Callback that SdkManager.notifyListeners calls with each bundle it passes on to the registered
 * listeners.
 */
package com.welrenex.android.sdk;

import android.os.Bundle;

public interface BundleListener {

    void onBundle(Bundle b);
}
