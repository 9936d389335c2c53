/*
 * Stand-in for the Baidu map SDK's mark image, which no registry serves: the drawable resource it
 * comes from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
