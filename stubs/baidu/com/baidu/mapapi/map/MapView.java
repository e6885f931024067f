// Stand-in for the Baidu Map SDK's MapView (not served here): a plain view holding a BaiduMap. It draws no map;
// each marker on the map is a child ImageView showing the marker's icon, and tapping it reaches the map's
// OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        removeAllViews();
    }

    void showMarkers() {
        removeAllViews();
        if (destroyed) {
            return;
        }
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Marker) {
                final Marker marker = (Marker) overlay;
                ImageView markerView = new ImageView(getContext());
                marker.getIcon().showIn(markerView);
                markerView.setTag(marker);
                markerView.setOnClickListener(v -> map.markerClicked(marker));
                addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
