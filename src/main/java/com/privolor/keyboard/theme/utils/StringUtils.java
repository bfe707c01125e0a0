/*
 * isNullOrEmpty and isNotEmpty both go through isEmpty, so a whitespace-only string counts as not
 * empty.
 */
package com.privolor.keyboard.theme.utils;

/** Null-safe string checks. */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
