/*
 * Holds the app, developer and token credentials plus the device ID, and builds every service URL
 * from them. Each getX or report method creates a request, sets its listener, executes it at once
 * and returns it, so the caller can cancel it. The constructor calls VolleyManager.init before it
 * stores any field.
 */
package com.gardalor.sdk.api;

import android.content.Context;

import com.gardalor.sdk.models.Credentials;
import com.gardalor.sdk.utils.GardaLorUtils;
import com.gardalor.sdk.volley.VolleyManager;

public class ApiInterface {

    /**
     * The base URL can be overridden through the "gardalor.api.url" system property; it ends in a
     * slash, so the method name is appended directly.
     */
    private final static String API_URL = System.getProperty("gardalor.api.url", "https://api.adservice.example/service.asmx/");

    private static final String PARAM_APP_ID = "appID";
    private static final String PARAM_DEVICE_ID = "deviceID";
    private static final String PARAM_DEVELOPER_ID = "developerID";
    private static final String PARAM_TOKEN = "token";

    private String appId;
    private String deviceId;
    private String developerId;
    private String token;

    /**
     * Adds the four common parameters to the caller's map, replacing any with the same keys. For
     * "reportCPC1" the result is the base URL + "reportCPC1?" + the query, in HashMap order.
     */
    protected String getApiUrl(String method, ApiParams params) {
        params.put(PARAM_APP_ID, appId);
        params.put(PARAM_DEVICE_ID, deviceId);
        params.put(PARAM_DEVELOPER_ID, developerId);
        params.put(PARAM_TOKEN, token);
        return API_URL + method + '?' + params.toString();
    }

    public ApiInterface(Context context) {
        // Starts with empty credentials, which can be set later through the setters.
        this(context, "", "", "");
    }

    public ApiInterface(Context context, String appId, String developerId, String token) {
        VolleyManager.init(context);

        // The device ID is read once here and never changes for this instance.
        this.deviceId = GardaLorUtils.getDeviceId(context);
        this.appId = appId;
        this.developerId = developerId;
        this.token = token;
    }

    public ApiInterface(Context context, Credentials credentials) {
        this(context, credentials.appId, credentials.developerId, credentials.token);
    }

    /**
     * The returned request has already been executed; keep it only if it may need to be cancelled.
     */
    public AdUnitRequest getAdUnit(int type, AdUnitRequest.OnAdUnitListener listener) {
        AdUnitRequest request = new AdUnitRequest(this, type);
        request.setListener(listener);
        request.execute();
        return request;
    }

    public ProductListRequest getProductList(String keywords, ProductListRequest.OnProductListListener listener) {
        ProductListRequest request = new ProductListRequest(this, keywords);
        request.setListener(listener);
        request.execute();
        return request;
    }

    public ReportCPCRequest reportCPC(String url, ReportCPCRequest.OnReportCPCListener listener) {
        ReportCPCRequest request = new ReportCPCRequest(this, url);
        request.setListener(listener);
        request.execute();
        return request;
    }

    public String getAppID() {
        return appId;
    }

    /**
     * Returns a new snapshot on each call; changing it does not change this instance.
     */
    public Credentials getCredentials() {
        return new Credentials(appId, developerId, token);
    }

    public String getDeveloperID() {
        return developerId;
    }

    public String getToken() {
        return token;
    }

    /**
     * The setters only affect URLs built later; requests that have already run keep the values
     * they were sent with.
     */
    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setDeveloperID(String developerId) {
        this.developerId = developerId;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
