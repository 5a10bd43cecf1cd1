// Stand-in for AMap's SpatialRelationUtil: the point of a line nearest to a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    /**
     * Index of the start of the nearest segment and the nearest point on it, measured in a local
     * plane (longitude scaled by the cosine of the point's latitude). Null for an empty line.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        if (points.size() == 1) {
            return new Pair<>(0, points.get(0));
        }
        double k = Math.cos(Math.toRadians(point.latitude));
        Pair<Integer, LatLng> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double abx = (b.longitude - a.longitude) * k, aby = b.latitude - a.latitude;
            double apx = (point.longitude - a.longitude) * k, apy = point.latitude - a.latitude;
            double len = abx * abx + aby * aby;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, (apx * abx + apy * aby) / len));
            double dx = apx - t * abx, dy = apy - t * aby;
            double distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Pair<>(i, new LatLng(a.latitude + t * (b.latitude - a.latitude),
                        a.longitude + t * (b.longitude - a.longitude)));
            }
        }
        return best;
    }
}
