/*
 * Holds query parameters as a map and renders them as a URL query string in toString. Keys and
 * values are URL-encoded as UTF-8 and the pairs are joined with "&" in HashMap iteration order.
 */
package com.gardalor.sdk.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiParams extends HashMap<String, String> {

    private static final long serialVersionUID = -9000473900564032632L;

    /**
     * A null value becomes ""; otherwise, for example, "a b&c" encodes to "a+b%26c".
     */
    private String encode(String input) {
        String output = input;
        if (input == null) {
            output = "";
        } else {
            try {
                output = URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) { /* Do nothing */  }
        }

        return output;
    }

    @Override
    public String toString() {
        String query = "";
        for (Map.Entry<String, String> entry : entrySet()) {
            String name = encode(entry.getKey());
            String value = encode(entry.getValue());
            // Entries with a null or empty key are dropped, while an empty value still appears as
            // "name=".
            if (!TextUtils.isEmpty(name)) {
                query += (query.length() > 0 ? "&" : "");
                query += name + "=" + value;
            }
        }
        return query;
    }
}
