/*
 * Shows a product's page in a full-screen dialog once the click has been reported. onCreate builds
 * the views and then asks the ApiInterface to report the URL, passing the dialog itself as the
 * listener. Later, onReportCPC loads into the WebView whatever URL the report hands back.
 */
package com.gardalor.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardalor.sdk.R;
import com.gardalor.sdk.api.ApiInterface;
import com.gardalor.sdk.api.ReportCPCRequest;

/**
 * Shows a product's page. The click is reported first; the page loads once the server has
 * answered the report.
 */
public class ViewProductDialog extends Dialog implements ReportCPCRequest.OnReportCPCListener {

    private ApiInterface mInterface;
    private String mUrl;
    private WebView mWebView;

    public ViewProductDialog(Context context, ApiInterface apiInterface, String url) {
        // The theme has no action bar, so the layout's close button and the back key are the ways
        // out.
        super(context, android.R.style.Theme_Holo_Light_NoActionBar);
        mInterface = apiInterface;
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product);

        final View progressBar = findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This call comes last, so mWebView and its client are already set before onReportCPC can
        // use them.
        mInterface.reportCPC(mUrl, this);
    }

    @Override
    public void onReportCPC(String url, int result) {
        // The result code is not checked, so the page loads for any result; the spinner stays
        // visible until onPageFinished hides it.
        mWebView.loadUrl(url);
    }

}
