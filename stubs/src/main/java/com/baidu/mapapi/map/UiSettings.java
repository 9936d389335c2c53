/*
 * Stand-in for the Baidu map SDK's gesture settings, which no registry serves: it holds which
 * gestures the map takes. All are on at first.
 */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean overlookingGestures = true;
    private boolean rotateGestures = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    /**
     * Only the zoom flag can be read back here. The SDK's UiSettings also has getters for the
     * other gestures.
     */
    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
