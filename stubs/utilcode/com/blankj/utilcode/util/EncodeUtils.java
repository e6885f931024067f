// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// Base64 decoding.
package com.blankj.utilcode.util;

import android.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static byte[] base64Decode(String input) {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
