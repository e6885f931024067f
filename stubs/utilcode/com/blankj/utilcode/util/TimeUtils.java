// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// converts between "yyyy-MM-dd HH:mm:ss" strings, dates and milliseconds.
package com.blankj.utilcode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault());
    }

    /** Milliseconds of the time, or -1 when it does not parse. */
    public static long string2Millis(String time) {
        Date date = string2Date(time);
        return date != null ? date.getTime() : -1;
    }

    /** The date, or null when it does not parse. */
    public static Date string2Date(String time) {
        if (time == null) {
            return null;
        }
        try {
            return format().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String millis2String(long millis) {
        return format().format(new Date(millis));
    }
}
