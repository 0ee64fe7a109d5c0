// Stand-in for com.jljz.ok.utils.StringUtils (the "ok" library's string checks).
package com.jljz.ok.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
