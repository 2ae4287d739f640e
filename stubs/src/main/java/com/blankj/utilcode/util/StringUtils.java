// Stand-in for AndroidUtilCode's StringUtils.
package com.blankj.utilcode.util;

public final class StringUtils {
    private StringUtils() {}

    // true when s is null or empty
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
