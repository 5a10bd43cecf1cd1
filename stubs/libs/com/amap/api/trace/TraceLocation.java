// Stand-in for AMap's TraceLocation: one raw track point handed to LBSTraceClient.
package com.amap.api.trace;

public class TraceLocation {
    final double latitude;
    final double longitude;

    /** Speed, bearing and time are not used by the stand-in's trace correction. */
    public TraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
