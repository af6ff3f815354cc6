/*
 * Null-safe string equality: two nulls match, a null never matches a non-null.
 */
package com.soldano.wxminpay.utils;

public class StringUtils {
    public static boolean isEquals(String actual, String expected) {
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }
}
