/*
 * Stand-in for the Baidu map SDK's reverse geocoding result, which no registry serves: the address
 * found for a position.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final String address;

    public ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
