// Stand-in for the Baidu Map SDK's MapStatusUpdate (not served here): a change of map status, from a status or a box to show.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status this update leads to from the current one. */
    MapStatus applyTo(MapStatus current) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // Each zoom level halves the degrees shown across the view; a single point gets the closest level.
            float zoom = span <= 0 ? 21f : (float) Math.max(3, Math.min(21, Math.log(360 / span) / Math.log(2)));
            return new MapStatus(bounds.getCenter(), zoom);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom);
    }
}
