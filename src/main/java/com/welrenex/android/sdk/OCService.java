/*
 * Runs each intent on IntentService's worker thread, one after another, so every step can block on
 * the network and send its events synchronously. All the work for an action sits in one try block.
 * Any exception ends that intent's work, is printed and is reported through SdkManager.
 */
package com.welrenex.android.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * The SDK's service. One intent at a time on a worker thread: LOG_APP_INSTALL logs the install;
 * LOG_APP_LAUNCH fetches the app info, hands it to the SdkManager messenger that the intent
 * carries, logs the launch and pulls the offers; REGISTRATION registers the terms choice in its
 * "status" extra (1 accepts, 5 declines).
 */
public class OCService extends IntentService {

    /**
     * The app info from the last launch: "category", "status" and "packageName".
     */
    static JSONObject appInfo;

    public OCService() {
        super("OCService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        try {
            if ("LOG_APP_INSTALL".equals(action)) {
                logAppEvent("INSTALL");
            } else if ("LOG_APP_LAUNCH".equals(action)) {
                Bundle b = SdkConfig.fetchCategoryBundle(this);
                // JSONObject.put with a null value removes the key, so a field missing from the
                // bundle is left out of appInfo. The static field is replaced on every launch.
                appInfo = new JSONObject().put("category", b.getString("category")).put("status", b.getString("status")).put("packageName", b.getString("packageName"));
                Messenger messenger = intent.getParcelableExtra("messenger");
                // Without a messenger the bundle is not delivered, but the launch is still logged
                // and the offers are still fetched.
                if (messenger != null) {
                    Message message = Message.obtain(null, MessageHandler.BUNDLE_RECEIVED);
                    message.setData(b);
                    messenger.send(message);
                }
                // If sending to the messenger throws, this launch event and the offer fetch are
                // skipped.
                logAppEvent("LAUNCH");
                OfferLoader.fetchOffers(true, this);
            } else if ("REGISTRATION".equals(action)) {
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Any status other than 1 or 5, including the default 0 when the extra is missing,
                // registers nothing.
                int status = intent.getIntExtra("status", 0);

                if (status == 1) {
                    TermsState.acceptTerms(this, SdkConfig.getUniqueUserId(this), deviceId);
                } else if (status == 5) {
                    TermsState.declineTerms(this, deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.reportError(this, e);
        }
    }

    private void logAppEvent(String eventType) {
        EventRecord r = new EventRecord();
        r.setEventType(eventType);
        // Sent synchronously because this code already runs on the service's worker thread.
        EventLogger.send(r, this, false);
    }
}
