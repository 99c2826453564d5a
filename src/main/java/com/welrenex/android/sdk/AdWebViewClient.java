/*
 * Drives the ad fragment's views from WebView page events and routes link clicks. A page start
 * shows the spinner, hides the page, and records the URL in the fragment and through UrlTracker. A
 * page finish reveals the page and hides the spinner and the message.
 */
package com.welrenex.android.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class AdWebViewClient extends WebViewClient {

    private AdFragment owner;

    AdWebViewClient(AdFragment f) {
        owner = f;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        owner.unavailableView.setVisibility(View.INVISIBLE);
        owner.getWebView().setVisibility(View.VISIBLE);
        owner.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        owner.progressBar.setVisibility(View.VISIBLE);
        owner.getWebView().setVisibility(View.INVISIBLE);
        // targetUrl follows every navigation, so a later loadTargetUrl reloads the last started
        // page rather than the first one.
        owner.targetUrl = url;

        UrlTracker.track(owner.getActivity().getApplicationContext(), url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.getWebView().setVisibility(View.INVISIBLE);

        if (url != null && url.startsWith("market://")) {

            owner.logEvent("CLICK", url);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                owner.startActivity(intent);
                owner.targetUrl = null;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(owner.getActivity(), "An error occurred. Your device must have Google Play Store installed.", Toast.LENGTH_LONG).show();
                owner.logEvent("ABORT", "Google Play not installed");
                OfferLauncher.logAbort(owner.getActivity(), true, "Google Play Not Installed");
            }
        } else {
            // Every other URL is loaded into the same WebView, once: true keeps the WebView from
            // loading it again.
            owner.getWebView().loadUrl(url);
        }

        return true;
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // Any certificate error cancels that load, so a page with an invalid certificate never
        // displays.
        handler.cancel();
    }
}
