/*
 * Reports a clicked URL to the service. getUrl sends it as the url parameter, and onParseXml looks
 * for ReturnCode inside Result, then passes the URL and the code to the listener. Codes 1, -1 and
 * -2 are caught earlier by Request's onCheckError, so the listener only sees other values, or -1
 * when no code was found.
 */
package com.gardalor.sdk.api;

import org.xmlpull.v1.XmlPullParser;

public class ReportCPCRequest extends Request {

    private static final String API_METHOD = "reportCPC1";
    private static final String PARAM_URL = "url";

    private static final String API_TAG_RESULT = "Result";
    private static final String API_TAG_RETURN_CODE = "ReturnCode";

    /**
     * Values to compare against the result the listener receives.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FRAUD = 7;

    private String mUrl;
    private OnReportCPCListener mListener;

    public interface OnReportCPCListener {
        public void onReportCPC(String url, int result);
    }

    public ReportCPCRequest(ApiInterface apiInterface, String url) {
        super(apiInterface);
        mUrl = url;
    }

    @Override
    protected String getUrl() {
        ApiParams params = new ApiParams();
        params.put(PARAM_URL, mUrl);
        return mInterface.getApiUrl(API_METHOD, params);
    }

    @Override
    protected void onParseXml(XmlPullParser parser) throws Exception {
        // Stays -1 if no Result/ReturnCode pair appears in the response.
        int result = -1;
        int type = parser.next();

        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals(API_TAG_RESULT)) {
                type = parser.next();
                // Walks the children of Result until its end tag; the outer next() then steps past
                // that tag.
                while (type != XmlPullParser.END_TAG || !parser.getName().equals(API_TAG_RESULT)) {
                    if (type == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if (name.equals(API_TAG_RETURN_CODE)) {
                            parser.next();
                            result = Integer.parseInt(parser.getText());
                        } else {
                            // Steps into the child's content, so the next() below reaches a simple
                            // element's end tag.
                            parser.next(); /* advance and skip */
                        }
                    }
                    type = parser.next();
                }
            }
            type = parser.next();
        }
        if (mListener != null) {
            mListener.onReportCPC(mUrl, result);
        }
    }

    public void setListener(OnReportCPCListener listener) {
        mListener = listener;
    }

}
