/*
 * Base class for all service calls. execute builds a Volley StringRequest once from the subclass's
 * getUrl and queues it, with this object as both the success listener and the error listener.
 * onResponse first scans the raw text for error return codes, which go to the global GardaLor
 * listeners; otherwise it sets up a pull parser on the body and hands it to the subclass's
 * onParseXml. Network errors and parse failures are also reported as server errors to those global
 * listeners.
 */
package com.gardalor.sdk.api;

import android.util.Xml;

import com.gardalor.sdk.GardaLor;
import com.gardalor.sdk.GardaLorListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardalor.sdk.volley.VolleyManager;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class Request implements Response.ErrorListener, Response.Listener<String> {

    private enum ErrorCode {
        INVALID_CREDENTIALS,
        NO_CREDENTIALS,
        SERVER_ERROR
    }

    protected ApiInterface mInterface;
    /**
     * Null until execute; once set it marks the request as executed, and it is never cleared.
     */
    private StringRequest mRequest;

    public Request(ApiInterface apiInterface) {
        mInterface = apiInterface;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors go to the global GardaLor listeners only; the request's own listener is
        // not called.
        for (GardaLorListener listener : GardaLor.getListeners()) {
            listener.onServerError();
        }
    }

    @Override
    public void onResponse(String response) {
        /* Check for error codes */
        if (!onCheckError(response)) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes("UTF-8"));
                // With namespaces off, getName returns raw tag names such as "ReturnCode" for the
                // subclasses to compare.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser take the encoding from the XML declaration or
                // its default.
                parser.setInput(input, null);
            } catch (Exception e) {
                onErrorResponse(null);
            }

            /* Perform the actual parsing of the Xml */
            try {
                // If onParseXml throws, a server error is reported and the subclass listener is
                // not called.
                onParseXml(parser);
            } catch (Exception e) {
                onErrorResponse(null);
            }
        }
    }

    private boolean onCheckError(String response) {
        boolean hasError = true;

        // A plain substring test on the whole body, checked in this order:
        // "<ReturnCode>10</ReturnCode>" matches none of them, while a code of 1 anywhere in the
        // body counts as a server error.
        if (response.contains("<ReturnCode>1</ReturnCode>")) {
            onParseError(ErrorCode.SERVER_ERROR);
        } else if (response.contains("<ReturnCode>-1</ReturnCode>")) {
            onParseError(ErrorCode.INVALID_CREDENTIALS);
        } else if (response.contains("<ReturnCode>-2</ReturnCode>")) {
            onParseError(ErrorCode.NO_CREDENTIALS);
        } else {
            hasError = false;
        }

        return hasError;
    }

    private void onParseError(ErrorCode errorCode) {
        switch (errorCode) {
        case INVALID_CREDENTIALS:
            for (GardaLorListener listener : GardaLor.getListeners()) {
                listener.onInvalidCredentials();
            }
            break;

        case NO_CREDENTIALS:
            for (GardaLorListener listener : GardaLor.getListeners()) {
                listener.onDeveloperCredentialsNotSupplied();
            }
            break;

        case SERVER_ERROR:
            for (GardaLorListener listener : GardaLor.getListeners()) {
                listener.onServerError();
            }
            break;
        }
    }

    protected abstract String getUrl();
    protected abstract void onParseXml(XmlPullParser parser) throws Exception;

    /**
     * Does nothing before execute; once Volley cancels the request, neither callback is delivered.
     */
    public final void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Only the first call sends anything, so calling it again, even after cancel, never resends
     * the request.
     */
    public final void execute() {
        if (mRequest == null) {
            mRequest = new StringRequest(getUrl(), this, this);
            VolleyManager.addRequest(mRequest);
        }
    }

    public final boolean isExecuted() {
        return mRequest != null;
    }
}
