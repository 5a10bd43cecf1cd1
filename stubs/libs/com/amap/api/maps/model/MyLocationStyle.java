// Stand-in for AMap's MyLocationStyle; the stand-in map draws no own-location dot, so the settings are accepted only.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle interval(long millis) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
