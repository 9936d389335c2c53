/*
 * Stand-in for the Baidu map SDK's map status change, which no registry serves: a new centre, a new
 * zoom level or a zoom step, applied to the current status. The zoom stays within the map's levels.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus apply(MapStatus status) {
        float newZoom = (zoom != null ? zoom : status.zoom) + zoomBy;
        return new MapStatus(target != null ? target : status.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }
}
