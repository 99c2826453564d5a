/*
 * Records a user's terms decision with the server and logs it. declineTerms registers with reason
 * 5 and an empty user id; acceptTerms registers with reason 1 and the given user id. On HTTP 200
 * each logs EULA_DENY or EULA_ACCEPT and returns its reason code; otherwise it reports an error
 * and returns -1. Instances only carry a user id, access token and device id.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.net.HttpURLConnection;

import com.welrenex.android.sdk.exception.SdkException;

class TermsState {

    private String userId, accessToken, deviceId;

    TermsState() {

    }

    public TermsState(String userId, String accessToken, String deviceId) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.deviceId = deviceId;
    }

    static int declineTerms(Context c, String deviceId) {
        int reason = 5;
        // Starts at 0, so if register throws, the decline counts as failed and the report reads
        // "status other than 200: 0".
        int status = 0;

        try {
            status = new RegistrationClient(c).register(reason, "");
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkManager.reportError(c, ex);
        }

        if (status == HttpURLConnection.HTTP_OK) {
            EventLogger.logTermsEvent(c, deviceId, "EULA_DENY", "DECLINE_TERMS");
        } else {
            SdkManager.reportError(c, new SdkException("DECLINE_TERMS: register() returned a status other than 200: " + status));
            // -1 tells the caller that the server did not record the decline.
            reason = -1;
        }

        return reason;
    }

    /**
     * Mirrors declineTerms with reason 1 and the real user id. For example, a 200 response logs
     * EULA_ACCEPT and returns 1, while a 500 response is reported and returns -1.
     */
    static int acceptTerms(Context c, String userId, String deviceId) {
        int reason = 1;
        int status = 0;

        try {
            status = new RegistrationClient(c).register(reason, userId);
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkManager.reportError(c, ex);
        }

        if (status == HttpURLConnection.HTTP_OK) {
            EventLogger.logTermsEvent(c, deviceId, "EULA_ACCEPT", "ACCEPT_TERMS");
        } else {
            SdkManager.reportError(c, new SdkException("ACCEPT_TERMS: register() returned a status other than 200: " + status));
            reason = -1;
        }

        return reason;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
