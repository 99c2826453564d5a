/*
 * Creates a new WebView each time the fragment's view is created and hands it out through
 * getWebView.
 */
package com.welrenex.android.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the ad fragments: makes the WebView the ad page is shown in.
 */
public class BaseAdFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        return webView;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public WebView getWebView() {
        return webView;
    }
}
