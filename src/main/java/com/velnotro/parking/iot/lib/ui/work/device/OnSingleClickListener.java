package com.velnotro.parking.iot.lib.ui.work.device;

import android.view.View;

/**
 * Debounced clicks: a click within CLICK_TIME ms of the last accepted one is dropped.
 */
public final class OnSingleClickListener {

    private static final long CLICK_TIME = 1000L;
    private static long lastClick;

    private OnSingleClickListener() {
    }

    /**
     * A View.OnClickListener whose lambda (onSingleClick) runs only for debounced clicks.
     */
    @FunctionalInterface
    public interface OnSingleClickListener2 extends View.OnClickListener {
        void onSingleClick(View v);

        @Override
        default void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClick >= CLICK_TIME) {
                lastClick = now;
                onSingleClick(v);
            }
        }
    }
}
