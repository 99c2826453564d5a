/*
 * requestAdUrl blocks on the adurl endpoint and folds every outcome into a status bundle.
 * showPlacement logs a SHOW event synchronously and then starts FullScreenAdActivity with the
 * placement's URL and ids. logAbort and logExit send a single-field event through
 * EventLogger.send.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opens offers and reports how they end: asks the server for an ad URL, shows a placement in
 * FullScreenAdActivity, and logs aborts and exits (in the background when async).
 */
final class OfferLauncher {

    private OfferLauncher() {
    }

    static void logAbort(Context c, boolean async, String reason) {
        log(c, "ABORT", async, reason);
    }

    static void logExit(Context c, boolean async, String reason) {
        log(c, "EXIT", async, reason);
    }

    /**
     * When async is true the event is queued on EventLogger's sender thread; when false it is sent
     * on the calling thread.
     */
    private static void log(Context c, String eventType, boolean async, String reason) {
        EventRecord r = new EventRecord();
        r.setEventType(eventType);
        r.putExtra("reason", reason);
        EventLogger.send(r, c, async);
    }

    /**
     * Status 1 with "url" when an ad can be shown, 3 when the feature is disabled, 2 with a
     * "reason" otherwise (also when the server does not answer 200).
     */
    static Bundle requestAdUrl(String funnelId, Context c) {
        Bundle b = new Bundle();
        Map<String, String> params = new HashMap<String, String>();
        params.put("funnelId", funnelId);
        HttpResponse response = new HttpClient(c).send(new RequestBuilder(c).build("adurl", params));

        try {
            if (response.getStatus() != HttpURLConnection.HTTP_OK) {
                // Thrown only to reach the catch below, which turns it into status 2 with this
                // message as the reason.
                throw new Exception("requestAdUrl() returned a status other than 200: " + response.getStatus());
            }

            JSONObject json = response.getJson();
            // getInt throws when status is missing or not a number, and that case also ends as
            // status 2.
            b.putInt("status", json.getInt("status"));
            if (json.has("url")) {
                b.putString("url", json.getString("url"));
            }
            // reason is stored even on success, as null when the server omits it.
            b.putString("reason", json.optString("reason", null));
        } catch (Exception e) {
            // For example, a 500 answer gives status 2 with the reason "requestAdUrl() returned a
            // status other than 200: 500".
            b.putInt("status", 2);
            b.putString("reason", e.getMessage());
        }

        return b;
    }

    /**
     * Logs the placement as shown, at its position in the received list, and opens it full screen.
     */
    static void showPlacement(Context c, String groupId, int size, int position, Placement placement) {
        // This blocks the caller on the network before the activity starts, and absent int ids are
        // sent as "0". For example, size 5 and position 2 are sent as typeCount "5" and position
        // "2".
        EventLogger.logPlacementEvent(groupId, "SHOW", String.valueOf(size), String.valueOf(position), String.valueOf(placement.getPlacementId()), String.valueOf(placement.getCategoryId()), placement.getFormat(), placement.getRank(), String.valueOf(placement.getCampaignId()), placement.getTemplateId(), String.valueOf(placement.getFunnelId()), c);

        Intent intent = new Intent(c, FullScreenAdActivity.class);
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", placement.getUrl());
        // adId is passed as an int while campaignId and funnelId are passed as strings, so the
        // activity must read each with the matching getter.
        intent.putExtra("adId", placement.getPlacementId());
        intent.putExtra("campaignId", String.valueOf(placement.getCampaignId()));
        intent.putExtra("funnelId", String.valueOf(placement.getFunnelId()));
        c.startActivity(intent);
    }
}
