/*
 * An immutable pair of status and body text; the body is parsed only when getJson is called.
 */
package com.welrenex.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: the HTTP status and the JSON body (empty when there is no body).
 */
final class HttpResponse {

    private final int status;
    private final String body;

    HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    int getStatus() {
        return status;
    }

    JSONObject getJson() throws JSONException {
        // An empty or blank body, such as the one from a failed send, gives an empty object; any
        // other text that is not JSON throws JSONException.
        return body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
    }
}
