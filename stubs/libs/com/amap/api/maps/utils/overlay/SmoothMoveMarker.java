// Stand-in for AMap's SmoothMoveMarker: moves a marker along a line at constant speed over a set time.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    public interface MoveListener {
        /** Metres left to the last point; 0.0 on arrival. */
        void move(double distance);
    }

    private static final long FRAME_MS = 40;

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::step;
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<>();
    private long durationMs = 1000;
    private MoveListener moveListener;
    private Marker marker;
    private double totalLength;
    private long startTime;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** In seconds. */
    public void setTotalDuration(int seconds) {
        durationMs = seconds * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void startSmoothMove() {
        if (points.isEmpty()) {
            return;
        }
        handler.removeCallbacks(frame);
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor).anchor(0.5f, 0.5f));
        }
        totalLength = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            totalLength += AMapUtils.calculateLineDistance(points.get(i), points.get(i + 1));
        }
        startTime = SystemClock.uptimeMillis();
        step();
    }

    public void destroy() {
        handler.removeCallbacks(frame);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private void step() {
        if (marker == null) {
            return;
        }
        double fraction = durationMs <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startTime) / (double) durationMs);
        double covered = totalLength * fraction;
        LatLng position = points.get(points.size() - 1);
        for (int i = 0; i < points.size() - 1 && fraction < 1; i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double segment = AMapUtils.calculateLineDistance(a, b);
            if (covered <= segment) {
                double t = segment == 0 ? 0 : covered / segment;
                position = new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
                break;
            }
            covered -= segment;
        }
        // Only the position is updated. AMap's SmoothMoveMarker also turns the marker to face
        // along the segment it is on.
        marker.setPosition(position);
        if (fraction < 1) {
            handler.postDelayed(frame, FRAME_MS);
        }
        // The listener runs on the main thread here. AMap calls it from its own worker thread, so
        // code written for AMap posts any view changes back to the UI thread itself.
        if (moveListener != null) {
            moveListener.move(fraction >= 1 ? 0.0 : totalLength * (1 - fraction));
        }
    }
}
