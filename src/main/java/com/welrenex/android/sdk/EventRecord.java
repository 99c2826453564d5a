/*
 * Keeps all of an event's fields in one insertion-ordered map, which RequestBuilder turns into
 * query parameters in that same order.
 */
package com.welrenex.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event for the SDK server: its named fields and any extras, sent as request parameters.
 */
final class EventRecord {

    /**
     * Setting a key again replaces its value but keeps its original position. Null values are
     * stored and later sent as "null".
     */
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    void setEventType(String eventType) {
        fields.put("eventType", eventType);
    }

    void setFunnelId(String funnelId) {
        fields.put("funnelId", funnelId);
    }

    void setAdId(String adId) {
        fields.put("adId", adId);
    }

    void setAdType(String adType) {
        fields.put("adType", adType);
    }

    void setCampaignTypeId(String campaignTypeId) {
        fields.put("campaignTypeId", campaignTypeId);
    }

    void setAdvertiserName(String advertiserName) {
        fields.put("advertiserName", advertiserName);
    }

    void setCampaignName(String campaignName) {
        fields.put("campaignName", campaignName);
    }

    void setAdvertiserId(String advertiserId) {
        fields.put("advertiserId", advertiserId);
    }

    void setCampaignId(String campaignId) {
        fields.put("campaignId", campaignId);
    }

    /**
     * Extras share the map with the setters, so an extra with the same name as a setter's key
     * replaces that field.
     */
    void putExtra(String key, String value) {
        fields.put(key, value);
    }
}
