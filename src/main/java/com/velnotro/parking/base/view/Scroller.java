/*
 * android.widget.Scroller whose startScroll can be forced to zero duration, so the scroll finishes
 * at once.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.view.animation.Interpolator;

public class Scroller  extends android.widget.Scroller {

    //为true时滚动不带动画
    private boolean noDuration = false;

    public Scroller(Context context) {
        super(context);
    }

    public Scroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The flag stays on until setNoDuration(false), so every startScroll in between ends
        // immediately; with it off, a 600 ms request keeps 600 ms.
        super.startScroll(startX, startY, dx, dy, noDuration ? 0 : duration);
    }

    public void setNoDuration(boolean b){
        noDuration =b;
    }

}
