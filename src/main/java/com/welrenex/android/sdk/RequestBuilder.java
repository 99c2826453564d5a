/*
 * Every endpoint URL goes through build; the two helpers below only fix the endpoint name and its
 * parameters.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SDK server's request URLs: the server address from anchosdk.properties, the
 * endpoint, then the app id, access token, user id, session id and the endpoint's parameters.
 */
final class RequestBuilder {

    private final Context context;

    RequestBuilder(Context c) {
        context = c;
    }

    String build(String endpoint, Map<String, String> params) {
        Uri.Builder b = Uri.parse(SdkConfig.readProperty("server.url")).buildUpon().appendPath(endpoint);
        b.appendQueryParameter("appId", SdkConfig.getAppId(context));
        // String.valueOf turns a null access token into the text "null".
        b.appendQueryParameter("accessToken", String.valueOf(SdkConfig.getAccessToken(context)));
        b.appendQueryParameter("userId", SdkConfig.getUniqueUserId(context));
        b.appendQueryParameter("sessionId", SdkSession.getInstance(context).sessionId);

        // appendQueryParameter encodes each value and appends it, so a parameter named like one of
        // the base ones becomes a second entry rather than replacing it.
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }

        // For example, buildOffersRequest("r1") gives a URL ending in
        // /offers?appId=…&accessToken=…&userId=…&sessionId=…&requestId=r1.
        return b.build().toString();
    }

    String buildAppInfoRequest() {
        return build("appinfo", new HashMap<String, String>());
    }

    String buildOffersRequest(String requestId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestId", requestId);
        return build("offers", params);
    }
}
