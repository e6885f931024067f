// Stand-in for the Baidu Map SDK's PoiInfo (not served here): one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;

    @Override
    public String toString() {
        return name + " (" + city + ", " + address + ")";
    }
}
