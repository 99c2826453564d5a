/*
 * A read-only view over one placement JSON object, held without copying; each getter reads its key
 * when it is called.
 */
package com.welrenex.android.sdk;

import org.json.JSONObject;

/**
 * One entry of the server's "placements" array.
 */
final class Placement {

    private final JSONObject json;

    Placement(JSONObject json) {
        this.json = json;
    }

    int getPlacementId() {
        // optInt gives 0 for a missing or non-numeric value. The string getters give null when
        // their key is absent.
        return json.optInt("placementId");
    }

    int getCategoryId() {
        return json.optInt("categoryId");
    }

    String getFormat() {
        return json.optString("format", null);
    }

    String getRank() {
        return json.optString("rank", null);
    }

    int getCampaignId() {
        return json.optInt("campaignId");
    }

    int getFunnelId() {
        return json.optInt("funnelId");
    }

    String getTemplateId() {
        return json.optString("templateId", null);
    }

    String getUrl() {
        return json.optString("url", null);
    }
}
