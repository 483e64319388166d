/*
 * Offers a null-safe emptiness test and UTF-8 encoding; toUtf8Bytes throws NullPointerException on
 * null.
 */
package com.tencent.qcloud.core.util;

import java.nio.charset.Charset;

public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static byte[] toUtf8Bytes(String str) {
        return str.getBytes(Charset.forName("UTF-8"));
    }
}
