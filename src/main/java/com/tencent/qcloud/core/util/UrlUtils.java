/*
 * Parses query strings and byte-range strings, and wraps UTF-8 URL encoding and decoding.
 */
package com.tencent.qcloud.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlUtils {

    public static Map<String, List<String>> parseQuery(URL url) {
        // LinkedHashMap keeps keys in first-appearance order, and repeated keys collect their
        // values in order: a=1&a=2&b&c= gives a:[1,2], b:[null], c:[null].
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        String query = url.getQuery();
        if (query != null) {
            String[] pairs = url.getQuery().split("&");

            for (String pair : pairs) {
                String key;
                String value;
                int idx = pair.indexOf("=");
                // A pair with no '=' or starting with '=' becomes its own key undecoded, e.g. =x
                // is stored under the key =x.
                key = idx > 0 ? decode(pair.substring(0, idx)) : pair;
                if (!params.containsKey(key)) {
                    params.put(key, new LinkedList<String>());
                }
                if (idx > 0 && pair.length() > idx + 1) {
                    value = decode(pair.substring(idx + 1));
                } else {
                    value = null;
                }
                params.get(key).add(value);
            }
        }
        return params;
    }

    public static long[] parseRange(String rangeFields) {
        long[] result = null;
        if (!StringUtils.isEmpty(rangeFields)) {
            int unitFlagIndex = rangeFields.lastIndexOf(" ");
            int bundaryIndex1 = rangeFields.indexOf("-");
            int bundaryIndex2 = rangeFields.indexOf("/");

            if (unitFlagIndex != -1 && bundaryIndex1 != -1 && bundaryIndex2 != -1) {
                // For bytes 0-499/1234 the last space is at 5, '-' at 7 and '/' at 11, giving {0,
                // 499, 1234}; a non-numeric part such as * throws NumberFormatException.
                long startIndex = Long.parseLong(rangeFields.substring(unitFlagIndex + 1, bundaryIndex1));
                long endIndex = Long.parseLong(rangeFields.substring(bundaryIndex1 + 1, bundaryIndex2));
                long totalSize = Long.parseLong(rangeFields.substring(bundaryIndex2 + 1));

                result = new long[]{startIndex, endIndex, totalSize};
            }
        }
        // Null when the input is empty or lacks a space, a '-' or a '/'.
        return result;
    }

    public static String encode(String content) {
        String urlEncoded = null;
        try {
            // UTF-8 is always supported, so the catch and its null result aren't reached in
            // practice; spaces become +.
            urlEncoded = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            ignore.printStackTrace();
        }
        return urlEncoded;
    }

    public static String decode(String content) {
        String urlDecode = null;
        try {
            // Turns + into a space; malformed % escapes throw IllegalArgumentException.
            urlDecode = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            ignore.printStackTrace();
        }
        return urlDecode;
    }
}
