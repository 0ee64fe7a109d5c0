// Stands in for the ad/attribution SDK (com.talrevo.base): its string helper.
package com.talrevo.base.ybuts;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
