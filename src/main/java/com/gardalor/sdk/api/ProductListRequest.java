/*
 * Searches the service for products. getUrl sends the keyword and an empty adUnitUsed; onParseXml
 * scans for product start tags and hands each to onCreateProduct, which fills a Product from its
 * child elements until the matching end tag. The list then goes to the listener along with
 * mKeywords. mKeywords is shared state: onCreateProduct overwrites it with any keyword element in
 * the response, so the listener receives the last keyword the response carried, or the keyword
 * that was sent if there was none.
 */
package com.gardalor.sdk.api;

import com.gardalor.sdk.models.Product;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProductListRequest extends Request {

    private static final String API_METHOD = "listProducts3";
    private static final String PARAM_AD_UNIT_USED = "adUnitUsed";
    private static final String PARAM_USER_KEYWORD = "userKeyword";

    private static final String API_TAG_PRODUCT = "product";
    private static final String API_TAG_PRODUCT_DESCRIPTION = "description";
    private static final String API_TAG_PRODUCT_NAME = "name";
    private static final String API_TAG_PRODUCT_IMAGE = "image";
    private static final String API_TAG_PRODUCT_PRICE = "price";
    private static final String API_TAG_PRODUCT_URL = "URL";

    private OnProductListListener mListener;
    /**
     * Never null after construction, since a null argument keeps the default ""; setKeywords can
     * set null, which ApiParams then sends as "".
     */
    private String mKeywords = "";

    public interface OnProductListListener {
        public void onProductList(List<Product> items, String keywords);
    }

    public ProductListRequest(ApiInterface apiInterface, String keywords) {
        super(apiInterface);
        if (keywords != null) {
            mKeywords = keywords;
        }
    }

    public String getKeywords() {
        return mKeywords;
    }

    /**
     * After execute, this changes only the keywords given to the listener, not the request that
     * was sent.
     */
    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setListener(OnProductListListener listener) {
        mListener = listener;
    }

    @Override
    protected String getUrl() {
        ApiParams params = new ApiParams();
        // Always sent as "adUnitUsed=" with no value.
        params.put(PARAM_AD_UNIT_USED, "");
        params.put(PARAM_USER_KEYWORD, mKeywords);
        return mInterface.getApiUrl(API_METHOD, params);
    }

    @Override
    protected void onParseXml(XmlPullParser parser) throws Exception {
        List<Product> items = new ArrayList<Product>();
        int type = parser.next();

        while (type != XmlPullParser.END_DOCUMENT) {
            // getName is null for non-tag events, but it is only dereferenced after the type test
            // confirms a start tag.
            String name = parser.getName();
            if (type == XmlPullParser.START_TAG && name.equals(API_TAG_PRODUCT)) {
                // onCreateProduct returns with the parser on the product end tag, so the next()
                // below moves past it.
                items.add(onCreateProduct(parser));
            }
            type = parser.next();
        }

        if (mListener != null) {
            mListener.onProductList(items, mKeywords);
        }
    }

    private Product onCreateProduct(XmlPullParser parser) throws Exception {
        Product product = new Product();
        // START_DOCUMENT matches no branch, so the first pass only steps past the <product> start
        // tag the parser is on.
        int type = XmlPullParser.START_DOCUMENT;

        // Stops on the product end tag; unknown child elements are stepped over one event at a
        // time, and their text is ignored.
        while (type != XmlPullParser.END_TAG || !parser.getName().equals(API_TAG_PRODUCT)) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals(API_TAG_PRODUCT_NAME)) {
                    // Each branch moves from the start tag onto the text and stores it. Fields the
                    // response leaves out keep whatever value Product sets on construction.
                    parser.next();
                    product.name = parser.getText();
                } else if (name.equals(API_TAG_PRODUCT_DESCRIPTION)) {
                    parser.next();
                    product.description = parser.getText();
                } else if (name.equals(API_TAG_PRODUCT_IMAGE)) {
                    parser.next();
                    product.imageUrl = parser.getText();
                } else if (name.equals(API_TAG_PRODUCT_URL)) {
                    parser.next();
                    product.url = parser.getText();
                } else if (name.equals(API_TAG_PRODUCT_PRICE)) {
                    parser.next();
                    // A missing or non-numeric value throws here. The exception leaves onParseXml,
                    // Request reports a server error, and the listener is not called for any
                    // product.
                    product.price = Float.parseFloat(parser.getText());
                } else if (name.equals("storeImageURL")) {
                    parser.next();
                    product.storeImageUrl = parser.getText();
                } else if (name.equals("rating")) {
                    parser.next();
                    // Like price, a rating, original price or review count that does not parse
                    // throws and ends the whole parse.
                    product.rating = Double.parseDouble(parser.getText());
                } else if (name.equals("priceOriginal")) {
                    parser.next();
                    product.listPrice = Float.parseFloat(parser.getText());
                } else if (name.equals("reviewCount")) {
                    parser.next();
                    product.reviewCount = Integer.parseInt(parser.getText());
                } else if (name.equals("keywords")) {
                    // Expects exactly one event, such as whitespace, between <keywords> and its
                    // first <keyword>; any other layout skips the keyword. An empty element stops
                    // on </keywords>, which leaves </product> to the loop.
                    if (parser.next() != XmlPullParser.END_TAG
                            && parser.next() == XmlPullParser.START_TAG
                            && parser.getName().equals("keyword")) {
                        parser.next();
                        // Overwrites the request-wide keywords, so a later product's keyword
                        // replaces an earlier one.
                        mKeywords = parser.getText();
                    }
                    // Consumes </keyword>; on an end tag already, such as </keywords>, it stays.
                    if (parser.getEventType() != XmlPullParser.END_TAG) parser.next();
                }
            }
            type = parser.next();
        }

        return product;
    }

}
