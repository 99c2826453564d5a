/*
 * Pulls ad placements from the server and shows the ones whose format is Homepage. fetchOffers can
 * first check consent, clearing the registration when consent is not granted. With consent it
 * sends an offers request under a fresh UUID, logs PULL, clears the registration on 412 or 404,
 * and reports any non-200 status. It then parses the placements and passes each Homepage one to
 * OfferLauncher. The same UUID groups the PULL event, every RECEIVE event and the shown
 * placements.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welrenex.android.sdk.exception.SdkException;

final class OfferLoader {

    /**
     * Returns an empty list when the response has no "placements" key. Each placement logs a
     * RECEIVE event with the total count and its index; three placements give typeCount "3" with
     * positions "0", "1" and "2". A non-object entry throws JSONException out of fetchOffers, and
     * then nothing is shown.
     */
    private static List<Placement> parsePlacements(JSONObject json, String eventGroupId, Context c) throws JSONException {
        List<Placement> placements = new ArrayList<Placement>();

        if (json.has("placements")) {
            JSONArray ads = json.getJSONArray("placements");

            for (int i = 0; i < ads.length(); i++) {
                JSONObject jsonPlacement = ads.getJSONObject(i);
                final Placement placement = new Placement(jsonPlacement);
                placements.add(placement);

                final String typeCount = String.valueOf(ads.length());
                final String position = String.valueOf(i);
                final String placementId = String.valueOf(placement.getPlacementId());

                final String categoryId = String.valueOf(placement.getCategoryId());
                final String strategy = placement.getFormat();
                final String rank = placement.getRank();
                final String campaignId = String.valueOf(placement.getCampaignId());

                final String eventType = "RECEIVE";
                final String funnelId = String.valueOf(placement.getFunnelId());
                final String templateId = placement.getTemplateId();

                EventLogger.logPlacementEvent(eventGroupId, eventType, typeCount, position, placementId, categoryId, strategy, rank, campaignId, templateId, funnelId, c);
            }
        }

        return placements;
    }

    /**
     * The counter advances for every placement, not only Homepage ones, so index and size refer to
     * the whole list. For [Banner, Homepage], the second entry is shown with size 2 and index 1.
     */
    private static void showHomepage(List<Placement> placements, Context c, String groupId) {
        int i = 0;

        int size = placements.size();

        for (Placement placement : placements) {
            String format = placement.getFormat();

            if ("Homepage".equalsIgnoreCase(format)) {
                OfferLauncher.showPlacement(c, groupId, size, i, placement);
            }

            i++;
        }
    }

    public static void fetchOffers(boolean checkConsent, Context c) throws SdkException, JSONException {

        // Starts at 1 so that a call with checkConsent false skips the check and proceeds as if
        // consent were granted.
        int consentStatus = 1;

        if (checkConsent) {
            consentStatus = ConsentChecker.getConsentStatus(c);

            if (consentStatus != 1) {
                RegistrationClient.clearRegistration(c);
            }
        }

        String requestId = UUID.randomUUID().toString();

        if (consentStatus == 1) {
            String request = new RequestBuilder(c).buildOffersRequest(requestId);
            EventLogger.logPlacementEvent(requestId, "PULL", "null", "null", "null", "null", "null", "null", "null", "null", "null", c);
            HttpResponse response = new HttpClient(c).send(request);
            JSONObject json = response.getJson();
            int status = response.getStatus();

            if (status == HttpURLConnection.HTTP_PRECON_FAILED || status == HttpURLConnection.HTTP_NOT_FOUND) {
                RegistrationClient.clearRegistration(c);
            }

            // A non-200 status is only reported; parsing still runs, and the response body decides
            // what, if anything, is shown.
            if (status != HttpURLConnection.HTTP_OK) {
                SdkManager.reportError(c, new SdkException("checkForOffers() returned a status other than 200: " + status));
            }

            List<Placement> placements = parsePlacements(json, requestId, c);

            showHomepage(placements, c, requestId);
        }
    }
}
