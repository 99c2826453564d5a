/*
 * Shows an ad page inside a fragment: a black frame holding a hidden WebView, a centred rounded
 * "not available" message and a spinner. onViewCreated builds these views, then reads a funnel id
 * and a URL from the arguments. A "url" or else a "prefetchedUrl" is loaded at once; otherwise a
 * FragmentLoadTask fetches a URL in the background and later calls loadTargetUrl on the UI thread.
 * AdWebViewClient swaps the spinner and the WebView as pages start and finish, and logEvent sends
 * DISPLAY and CLICK events tagged with the funnel id.
 */
package com.welrenex.android.sdk;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class AdFragment extends BaseAdFragment {

    ProgressBar progressBar;
    TextView unavailableView;
    String targetUrl;
    /**
     * Set after the first DISPLAY event, so repeated calls to loadTargetUrl log DISPLAY at most
     * once per fragment instance.
     */
    private boolean displayLogged = false;
    /**
     * Kept as "NotAvailable" when the arguments lack "funnelId"; if the key is present with a null
     * value, it becomes null.
     */
    String funnelId = "NotAvailable";

    /**
     * Builds an EventRecord with the given type and this fragment's funnel id, and adds "remark"
     * only when a remark is passed. It hands the record to EventLogger with the current activity,
     * which is null once the fragment is detached.
     */
    final void logEvent(final String eventType, final String remark) {
        FragmentActivity activity = getActivity();
        EventRecord record = new EventRecord();
        record.setEventType(eventType);
        record.setFunnelId(funnelId);

        if (remark != null) {
            record.putExtra("remark", remark);
        }

        EventLogger.trackEvent(record, activity);
    }

    final void loadTargetUrl() {
        if (targetUrl != null) {
            getWebView().loadUrl(targetUrl);

            if (!displayLogged) {
                logEvent("DISPLAY", null);
                displayLogged = true;
            }
        } else {
            if (unavailableView != null) {
                unavailableView.setVisibility(View.VISIBLE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        container.setBackgroundColor(Color.BLACK);

        final FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        return layout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getWebView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Kept hidden until AdWebViewClient.onPageFinished reveals it, so only the spinner shows
        // while a page loads.
        getWebView().setVisibility(View.INVISIBLE);
        getWebView().setBackgroundColor(Color.TRANSPARENT);

        progressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        plp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(plp);
        progressBar.setIndeterminate(true);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(9, 178, 255));
        drawable.setCornerRadius(30);
        drawable.setStroke(0, Color.WHITE);

        final TextView msg = new TextView(getActivity());
        msg.setText("This feature\nis currently\nnot available");
        msg.setVisibility(View.INVISIBLE);
        msg.setBackgroundDrawable(drawable);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(10, 10, 10, 10);
        msg.setTextColor(Color.WHITE);

        // The size is in raw pixels rather than density-independent units.
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(350, 250);
        mlp.gravity = Gravity.CENTER;
        msg.setLayoutParams(mlp);

        unavailableView = msg;

        // The view is the FrameLayout from onCreateView, so the cast holds. The add order stacks
        // the spinner over the message over the WebView.
        ViewGroup layout = (ViewGroup) view;
        layout.addView(getWebView());
        layout.addView(unavailableView);
        layout.addView(progressBar);

        // The client is set before any loadUrl below, so the very first page start already swaps
        // the views and is tracked.
        getWebView().setWebViewClient(new AdWebViewClient(AdFragment.this));

        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebChromeClient(new ConsoleLogClient(AdFragment.this));

        // URL precedence is "url", then "prefetchedUrl", then a background fetch. A key that is
        // present but null falls through to the next source.
        if (getArguments() != null) {
            if (getArguments().containsKey("funnelId")) {
                funnelId = getArguments().getString("funnelId");
            }

            if (getArguments().containsKey("url") && getArguments().getString("url") != null) {
                targetUrl = getArguments().getString("url");
                loadTargetUrl();
            } else if (getArguments().containsKey("prefetchedUrl") && getArguments().getString("prefetchedUrl") != null) {
                targetUrl = getArguments().getString("prefetchedUrl");
                loadTargetUrl();
            } else {
                new FragmentLoadTask(AdFragment.this).execute();
            }
        } else {
            new FragmentLoadTask(AdFragment.this).execute();
        }
    }
}
