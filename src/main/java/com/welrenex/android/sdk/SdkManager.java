package com.welrenex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The SDK Manager facilitates the setup of the SDK on the client.
 * It works as a singleton, so there is only one instance of it
 * in your application.
 * <p/>
 * Run getInstance( Context ) to create the instance of the SdkManager.
 */
public class SdkManager {
    private static SdkManager instance;
    /**
     * bundleCallbacks serve bundle requests and are notified with 0. urlCallbacks serve URL
     * requests and are notified with 1. Each list is cleared after one notification, so a callback
     * fires at most once.
     */
    final ArrayList<StatusListener> bundleCallbacks = new ArrayList<StatusListener>();
    final ArrayList<StatusListener> urlCallbacks = new ArrayList<StatusListener>();
    final Messenger messenger = new Messenger(new MessageHandler(this));
    private final Context context;

    static {
        // InitTask runs on the main thread after the class is loaded, not during static
        // initialisation.
        new Handler(Looper.getMainLooper()).post(new InitTask());
    }

    private final ArrayList<BundleListener> listeners = new ArrayList<BundleListener>();
    private final ServiceConnection connection = new ServiceConnectionImpl(this);
    Date pendingBundleDate;
    Bundle pendingBundle;
    String pendingUrl;
    Date pendingUrlDate;
    Messenger serviceMessenger = null;

    /**
     * Starts the session, then asks OCService to log the install on the first launch only and a
     * launch every time.
     */
    private SdkManager(Context context) {
        this.context = context;
        SdkSession.getInstance(this.context).start();
        SharedPreferences prefs = this.context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);

        // Log the install only once, on the first launch
        if (prefs.getBoolean("firstLaunch", true)) {

            Intent installIntent = new Intent(this.context, OCService.class);

            installIntent.setAction("LOG_APP_INSTALL");
            this.context.startService(installIntent);
            // commit() writes synchronously, so the install is logged only once even if the
            // process ends right after.
            prefs.edit().putBoolean("firstLaunch", false).commit();
        }
        Intent launchIntent = new Intent(this.context, OCService.class);
        launchIntent.setAction("LOG_APP_LAUNCH");
        // The service hands the launch's app-info bundle back through this messenger.
        launchIntent.putExtra("messenger", messenger);
        this.context.startService(launchIntent);

    }


    /**
     * Returns the instance of the SdkManager.
     *
     * @return SDKManager Instance of the SdkManager.
     */
    public static SdkManager getInstance(Context context) {
        // The first caller's context is kept for the life of the process. Contexts passed later
        // are ignored.
        if (instance == null) {
            instance = new SdkManager(context);
        }

        return instance;
    }

    /**
     * Logs an error through the analytics tracker, with the exception's
     * class name as error code and its message as error message.
     */
    /*package private*/
    static void reportError(Context context, Throwable error) {
        // Error code is the exception's simple class name. The message may be null and is sent as
        // it is.
        HashMap params = new HashMap();
        String errorCode = error.getClass().getSimpleName();
        String errorMessage = error.getMessage();
        params.put("errorCode", errorCode);
        params.put("errorMessage", errorMessage);
        Analytics.getInstance(context).getTracker().track(context, "Error", params);
    }

    static void notifyBundleReceived(SdkManager manager, Bundle bundle, Date date) {
        for (StatusListener listener : manager.bundleCallbacks) {
            listener.onSuccess(0);
        }
        manager.bundleCallbacks.clear();
    }

    static void notifyUrlReceived(SdkManager manager, String url, Date date) {
        for (StatusListener listener : manager.urlCallbacks) {
            listener.onSuccess(1);
        }
        manager.urlCallbacks.clear();
    }

    static void notifyBundleFailed(SdkManager manager) {
        for (StatusListener listener : manager.bundleCallbacks) {
            listener.onFailure(0);
        }
        manager.bundleCallbacks.clear();
    }

    static void notifyUrlFailed(SdkManager manager) {
        for (StatusListener listener : manager.urlCallbacks) {
            listener.onFailure(1);
        }
        manager.urlCallbacks.clear();
    }

    /**
     * Clears the pending bundle and its date.
     */
    public void clearPendingBundle() {
        this.pendingBundleDate = null;
        this.pendingBundle = null;
    }

    /*package private*/
    final void sendRegistration(int status) {
        // Hands the status to OCService as the "status" extra of a REGISTRATION intent. A failure
        // to start the service is reported, not thrown.
        try {
            Intent intent = new Intent(this.context, OCService.class);
            intent.setAction("REGISTRATION");
            intent.putExtra("status", status);
            this.context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(this.context, e);
        }

    }

    public void addListener(BundleListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(BundleListener listener) {
        this.listeners.remove(listener);
    }

    /*package private*/
    final void notifyListeners(Bundle bundle) {
        // Listeners run in list order on the caller's thread.
        Iterator<BundleListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            iterator.next().onBundle(bundle);
        }

    }

    public void clearPendingUrl() {
        this.pendingUrlDate = null;
        this.pendingUrl = null;
    }
}
