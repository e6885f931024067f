// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// the device's network hardware address.
package com.blankj.utilcode.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The MAC address of wlan0 (else of the first interface that has one) as "aa:bb:..", or "" if none. */
    public static String getMacAddress() {
        String found = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (found.isEmpty()) {
                    found = sb.toString();
                }
            }
        } catch (SocketException | NullPointerException e) {
            return found;
        }
        return found;
    }
}
