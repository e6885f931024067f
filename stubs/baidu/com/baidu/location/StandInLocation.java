// Part of the stand-in for the Baidu Location SDK (not served here): the one setting that decides the fix a
// LocationClient delivers. Runs and tests point it at their choice, either with the system properties
// location.city, location.latitude and location.longitude, or with set(...); the default is 上海.
package com.baidu.location;

public final class StandInLocation {
    public static volatile String city = System.getProperty("location.city", "上海");
    public static volatile double latitude = Double.parseDouble(System.getProperty("location.latitude", "31.2304"));
    public static volatile double longitude = Double.parseDouble(System.getProperty("location.longitude", "121.4737"));
    /** Accuracy radius of the fix in metres. */
    public static volatile float radius = 30f;

    private StandInLocation() {
    }

    public static void set(String city, double latitude, double longitude) {
        StandInLocation.city = city;
        StandInLocation.latitude = latitude;
        StandInLocation.longitude = longitude;
    }
}
