// Stand-in for AMap's LBSTraceClient: no correction server is reached, so the given points come back as the track.
package com.amap.api.trace;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    private static final int ERROR_TOO_FEW_POINTS = 2;
    private static LBSTraceClient instance;

    private LBSTraceClient() {
    }

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) {
            instance = new LBSTraceClient();
        }
        return instance;
    }

    /**
     * Answers at once: onFinished with the points and their summed great-circle length in whole metres
     * (waiting time 0), or onRequestFailed when fewer than two points are given.
     */
    public void queryProcessedTrace(int lineID, List<TraceLocation> locations, int coordinateType, TraceListener listener) {
        if (locations == null || locations.size() < 2) {
            listener.onRequestFailed(ERROR_TOO_FEW_POINTS, "a track needs at least two points");
            return;
        }
        List<LatLng> points = new ArrayList<>();
        double distance = 0;
        for (TraceLocation location : locations) {
            LatLng point = new LatLng(location.latitude, location.longitude);
            if (!points.isEmpty()) {
                distance += AMapUtils.calculateLineDistance(points.get(points.size() - 1), point);
            }
            points.add(point);
        }
        listener.onFinished(lineID, points, (int) distance, 0);
    }
}
