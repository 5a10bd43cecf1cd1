// Stand-in for AMap's Marker overlay: an icon at a position, movable and removable.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.Projection;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final View host;
    private final String title;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private LatLng position;
    private Point pixels;

    public Marker(List<Marker> owner, View host, MarkerOptions options) {
        this.owner = owner;
        this.host = host;
        position = options.position;
        title = options.title;
        icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(0f);
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.postInvalidate();
    }

    /** Pins the marker to a point of the view, where it stays while the map moves. */
    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
        host.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        host.postInvalidate();
    }

    public void draw(Canvas canvas, Projection projection) {
        Bitmap bitmap = icon.getBitmap(host.getResources());
        if ((position == null && pixels == null) || bitmap == null) {
            return;
        }
        Point p = pixels != null ? pixels : projection.toScreenLocation(position);
        canvas.drawBitmap(bitmap, p.x - anchorU * bitmap.getWidth(), p.y - anchorV * bitmap.getHeight(), null);
    }
}
