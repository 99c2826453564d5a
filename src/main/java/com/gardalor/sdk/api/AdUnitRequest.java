/*
 * Asks the service which ad unit to use. getUrl sends the type as the options parameter, and
 * onParseXml passes the text of the adUnitUsed and adUnitURL elements to the listener.
 */
package com.gardalor.sdk.api;

import org.xmlpull.v1.XmlPullParser;

public class AdUnitRequest extends Request {

    private static final String API_METHOD = "adUnitRequest1";
    private static final String API_TAG_AD_UNIT_URL = "adUnitURL";
    private static final String API_TAG_AD_UNIT_USED = "adUnitUsed";
    private static final String PARAM_OPTIONS = "options";

    private OnAdUnitListener mListener;
    /**
     * Read only when getUrl runs inside execute, so calling setAdType after execute does not
     * change the request already sent.
     */
    private int mType;

    public interface OnAdUnitListener {
        public void onAdUnit(String adUnitUsed, String adUnitURL);
    }

    public AdUnitRequest(ApiInterface apiInterface, int type) {
        super(apiInterface);
        mType = type;
    }

    @Override
    protected String getUrl() {
        ApiParams params = new ApiParams();
        params.put(PARAM_OPTIONS, String.valueOf(mType));
        return mInterface.getApiUrl(API_METHOD, params);
    }

    @Override
    protected void onParseXml(XmlPullParser parser) throws Exception {
        // Both default to "", so an element missing from the response reaches the listener as an
        // empty string.
        String adUnitUsed = "";
        String adUnitURL = "";

        int type = parser.next();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals(API_TAG_AD_UNIT_URL)) {
                    // Steps from the start tag onto its text; if a tag repeats, its last
                    // occurrence wins.
                    parser.next();
                    adUnitURL = parser.getText();
                }
                if (name.equals(API_TAG_AD_UNIT_USED)) {
                    parser.next();
                    adUnitUsed = parser.getText();
                }
            }
            type = parser.next();
        }

        // The listener is optional; without one, the response is parsed and then discarded.
        if (mListener != null) {
            mListener.onAdUnit(adUnitUsed, adUnitURL);
        }
    }

    public int getAdType() {
        return mType;
    }

    public void setAdType(int type) {
        mType = type;
    }

    public void setListener(OnAdUnitListener listener) {
         mListener = listener;
    }
}
