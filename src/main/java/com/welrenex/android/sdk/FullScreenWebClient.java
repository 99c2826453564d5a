package com.welrenex.android.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the spinner while a page of the full-screen ad loads and the page once it has, keeps the
 * activity's current URL, and hands Play Store links to another app, closing the ad on return.
 */
final class FullScreenWebClient extends WebViewClient {

    private final FullScreenAdActivity activity;
    private final ProgressBar progressBar;

    FullScreenWebClient(FullScreenAdActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
        // The WebView is hidden while loading so a half-drawn page never shows; onPageFinished
        // makes it visible again.
        view.setVisibility(View.INVISIBLE);
        activity.currentUrl = url;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith("market://")) {
            // Returning false lets the WebView load every URL that is not a market link.
            return false;
        }

        activity.sendEvent("CLICK");

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // This flag is set only after the store app has opened, so a failed launch leaves the
            // ad open.
            activity.closeRequested = true;
        } catch (ActivityNotFoundException e) {
            OfferLauncher.logAbort(activity, true, "Google Play Not Installed");
        }

        // Returning true tells the WebView the market URL was handled, so the WebView does not
        // load it.
        return true;
    }
}
