/*
 * Makes one blocking GET to the consent endpoint; the HTTP status decides whether the body is read
 * at all.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Asks the server which consent it holds for this install: the reason it last registered (1 when
 * the terms were accepted), 0 when there is none or the server does not answer 200.
 */
final class ConsentChecker {

    private ConsentChecker() {
    }

    static int getConsentStatus(Context c) throws JSONException {
        HttpResponse response = new HttpClient(c).send(new RequestBuilder(c).build("consent", new HashMap<String, String>()));
        // optInt gives 0 when reason is absent, and a malformed body on a 200 throws JSONException
        // to the caller. The network call runs synchronously, so callers run this off the main
        // thread.
        return response.getStatus() == HttpURLConnection.HTTP_OK ? response.getJson().optInt("reason") : 0;
    }
}
