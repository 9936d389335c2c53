/*
 * Stand-in for the Baidu map SDK's map view, which no registry serves. The map is a renderer and is
 * not rebuilt: this view draws no tiles, it holds the map state (BaiduMap) and whether the scale
 * control shows.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private boolean scaleControlShown = true;

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public boolean isScaleControlShown() {
        return scaleControlShown;
    }

    public void onDestroy() {
        map.clear();
    }
}
