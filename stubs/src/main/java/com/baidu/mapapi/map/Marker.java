/*
 * Stand-in for the Baidu map SDK's mark, which no registry serves: a mark on a BaiduMap.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final BaiduMap map;
    private final MarkerOptions options;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    public void remove() {
        map.removeMarker(this);
    }
}
