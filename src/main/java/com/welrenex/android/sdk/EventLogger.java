/*
 * Every path ends in send, which stamps the record with app details and the send time and issues
 * one GET. Async sends are queued on a single executor, so they leave in the order they were
 * submitted. Sync sends block the calling thread until the request finishes.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends events to the SDK server's "event" endpoint with the app's category, version and
 * installer. trackEvent, logEvent and other async sends go out in order on one background
 * thread; placement, terms and app events come from the service's worker thread and are sent there
 * and then.
 */
final class EventLogger {

    /**
     * A single-thread executor runs queued tasks one at a time in submission order; nothing here
     * shuts it down.
     */
    private static final Executor SENDER = Executors.newSingleThreadExecutor();

    private EventLogger() {
    }

    static void trackEvent(EventRecord record, Context c) {
        logEvent(record, c);
    }

    static void logEvent(EventRecord record, Context c) {
        send(record, c, true);
    }

    /**
     * Every argument is already a string. campaignId and funnelId go through their setters and the
     * rest are added as extras, all into the same map.
     */
    static void logPlacementEvent(String eventGroupId, String eventType, String typeCount, String position, String placementId, String categoryId, String strategy, String rank, String campaignId, String templateId, String funnelId, Context c) {
        EventRecord r = new EventRecord();
        r.setEventType(eventType);
        r.putExtra("eventGroupId", eventGroupId);
        r.putExtra("typeCount", typeCount);
        r.putExtra("position", position);
        r.putExtra("placementId", placementId);
        r.putExtra("categoryId", categoryId);
        r.putExtra("strategy", strategy);
        r.putExtra("rank", rank);
        r.setCampaignId(campaignId);
        r.putExtra("templateId", templateId);
        r.setFunnelId(funnelId);
        send(r, c, false);
    }

    static void logTermsEvent(Context c, String deviceId, String eventType, String action) {
        EventRecord r = new EventRecord();
        r.setEventType(eventType);
        r.putExtra("action", action);
        r.putExtra("deviceId", deviceId);
        send(r, c, false);
    }

    static void send(final EventRecord record, final Context c, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The extras are added inside the task, so for an async send the time is taken
                // when the queue reaches the event, not when it was logged. These keys overwrite
                // any caller values of the same name.
                record.putExtra("category", AppInfo.getCategory(c));
                record.putExtra("appVersion", AppInfo.getVersionName(c));
                record.putExtra("installer", AppInfo.getInstallerName(c));
                record.putExtra("time", String.valueOf(System.currentTimeMillis()));
                // The record's map is read here on the sender thread, so callers must not change a
                // record after passing it to an async send. The response is not checked.
                new HttpClient(c).send(new RequestBuilder(c).build("event", record.fields));
            }
        };

        if (async) {
            SENDER.execute(task);
        } else {
            task.run();
        }
    }
}
