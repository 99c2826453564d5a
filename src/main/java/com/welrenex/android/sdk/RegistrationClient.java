/*
 * register makes one blocking GET to the register endpoint and stores the credentials from a
 * successful answer in the ANCHO_SDK_PREFS file. clearRegistration removes those stored
 * credentials again.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the install's terms choice with the server. On a 200 the app id and access token it
 * hands out are stored, and SdkConfig prefers them to the manifest's until the registration is
 * cleared.
 */
final class RegistrationClient {

    private final Context context;

    RegistrationClient(Context c) {
        context = c;
    }

    int register(int reason, String userId) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", String.valueOf(reason));
        params.put("registeredUserId", userId);
        HttpResponse response = new HttpClient(context).send(new RequestBuilder(context).build("register", params));

        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            JSONObject json = response.getJson();
            // getInt and getString throw JSONException when appId or accessToken is missing, so
            // nothing is stored in that case. commit writes synchronously.
            prefs(context).edit().putInt("ANCHO_PREFS_SECRET_APP_ID", json.getInt("appId")).putString("ANCHO_PREFS_SECRET_ACCESS_TOKEN", json.getString("accessToken")).commit();
        }

        // The raw status is returned, so callers see 0 when the request could not be sent at all.
        return response.getStatus();
    }

    static void clearRegistration(Context c) {
        // Both keys are removed in one commit, so the stored app id and token never get out of
        // step.
        prefs(c).edit().remove("ANCHO_PREFS_SECRET_APP_ID").remove("ANCHO_PREFS_SECRET_ACCESS_TOKEN").commit();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
    }
}
