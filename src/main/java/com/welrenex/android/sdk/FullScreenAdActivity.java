/*
 * Shows an ad wall full screen in a WebView over a black frame with a spinner. onCreate reads
 * "url", "funnelId" and an optional follow-up PendingIntent from the launching intent and wires
 * FullScreenWebClient and FullScreenChromeClient. onResume then loads currentUrl, or finishes when
 * closeRequested is set, and sends DISPLAY once. currentUrl survives recreation through saved
 * state. finish fires nextIntent before closing, so the follow-up starts on every exit path,
 * including back.
 */
package com.welrenex.android.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class FullScreenAdActivity extends Activity {

    /**
     * Guards against a second DISPLAY event; onRestoreInstanceState sets it, so a recreated
     * activity (for example after rotation) sends none.
     */
    private boolean displayed = false;
    WebView webView;
    /**
     * Checked on each resume; once set, the next resume finishes the activity instead of reloading
     * the page.
     */
    boolean closeRequested = false;
    String currentUrl = "";
    private String onAcceptUrl;
    private String funnelId;
    private PendingIntent nextIntent;

    /**
     * Builds an "AdWall" event from the launching intent's extras. A missing adId becomes "-1" and
     * a missing campaignTypeId becomes "4". Each absent advertiser or campaign string becomes the
     * literal text "null". For example, extras with adId 12 and no campaignTypeId give adId "12"
     * and campaignTypeId "4".
     */
    final void sendEvent(final String event) {
        Bundle b = getIntent().getExtras();
        EventRecord r = new EventRecord();
        r.setEventType(event);
        r.setAdId(String.valueOf(b.getInt("adId", -1)));
        r.setFunnelId(funnelId);
        r.setAdType("AdWall");

        if (b.containsKey("campaignTypeId")) {
            r.setCampaignTypeId(String.valueOf(b.getInt("campaignTypeId")));
        } else {
            r.setCampaignTypeId("4");
        }

        String advertiserName = b.getString("advertiserName");
        if (advertiserName == null) {
            advertiserName = "null";
        }
        r.setAdvertiserName(advertiserName);

        String campaignName = b.getString("campaignName");
        if (campaignName == null) {
            campaignName = "null";
        }
        r.setCampaignName(campaignName);

        String advertiserId = b.getString("advertiserId");
        if (advertiserId == null) {
            advertiserId = "null";
        }
        r.setAdvertiserId(advertiserId);

        String campaignId = b.getString("campaignId");
        if (campaignId == null) {
            campaignId = "null";
        }
        r.setCampaignId(campaignId);

        EventLogger.logEvent(r, getApplicationContext());
    }

    @Override
    public void finish() {
        // A cancelled PendingIntent is only printed, and the activity still finishes.
        if (nextIntent != null) {
            try {
                nextIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Reports a user-initiated exit to OfferLauncher before closing through finish, which also
        // fires nextIntent.
        OfferLauncher.logExit(getApplicationContext(), true, "User Control Exit");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default to portrait when no orientation was requested
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FrameLayout layout = new FrameLayout(this);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);

        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        FrameLayout.LayoutParams pfl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pfl.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pfl);
        progressBar.setIndeterminate(true);

        // Page scripts reach this activity through the name "Android". Only from API 17 on, where
        // scripts see just the bridge's @JavascriptInterface methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // ActivityRef exposes only the activity field, so scripts get a reference object, not
            // the activity itself.
            webView.addJavascriptInterface(new ActivityRef(this), "Android");
        }

        onAcceptUrl = getIntent().getStringExtra("onAcceptUrl");
        funnelId = getIntent().getStringExtra("funnelId");

        layout.addView(webView);
        layout.addView(progressBar);

        // nextIntent stays null unless the caller supplied one, and finish then only closes.
        if (getIntent() != null && getIntent().getExtras().containsKey("nextIntent")) {
            nextIntent = getIntent().getParcelableExtra("nextIntent");
        } else {
            nextIntent = null;
        }

        webView.setWebViewClient(new FullScreenWebClient(this, progressBar));

        Intent intent = getIntent();
        // This is the initial page; onRestoreInstanceState overwrites it with the saved page when
        // the activity is recreated.
        currentUrl = intent.getStringExtra("url");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FullScreenChromeClient(this));
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        displayed = true;

        if (savedInstanceState.containsKey("currentUrl")) {
            currentUrl = savedInstanceState.getString("currentUrl");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (closeRequested) {
            finish();
        } else {
            // Runs on every resume, so returning from another app reloads currentUrl from the
            // start.
            webView.loadUrl(currentUrl);

            if (!displayed) {
                sendEvent("DISPLAY");
                displayed = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saved so that after recreation onRestoreInstanceState and onResume reload the same page
        // rather than the launch URL.
        outState.putString("currentUrl", currentUrl);
        super.onSaveInstanceState(outState);
    }
}
