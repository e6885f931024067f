// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// writes its arguments to the Android log.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    /**
     * Every message goes out under this fixed tag; the library instead defaults to the caller's
     * file name.
     */
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    public static void i(Object... contents) {
        Log.i(TAG, join(contents));
    }

    public static void e(Object... contents) {
        Log.e(TAG, join(contents));
    }

    private static String join(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        return sb.toString();
    }
}
