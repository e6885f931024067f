// Stand-in for the Baidu Map SDK's MarkerOptions (not served here).
package com.baidu.mapapi.map;

import android.os.Bundle;
import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * zIndex and draggable are passed to the Marker, but the MapView shows markers in the order
     * they were added and cannot drag them, unlike the Baidu SDK, where zIndex sets the drawing
     * order.
     */
    @Override
    Overlay createOverlay(BaiduMap map) {
        if (position == null || icon == null) {
            throw new IllegalStateException("marker position and icon must be set");
        }
        Marker marker = new Marker(map, position, icon, zIndex, draggable);
        marker.extraInfo = extraInfo;
        return marker;
    }
}
