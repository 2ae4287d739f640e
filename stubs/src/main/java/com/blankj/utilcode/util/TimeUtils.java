// Stand-in for AndroidUtilCode's TimeUtils.
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TimeUtils {
    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = ThreadLocal.withInitial(HashMap::new);

    private TimeUtils() {}

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    // a per-thread cached format, as SimpleDateFormat is not thread-safe
    public static SimpleDateFormat getSafeDateFormat(String pattern) {
        return FORMATS.get().computeIfAbsent(pattern, p -> new SimpleDateFormat(p, Locale.getDefault()));
    }
}
