/*
 * Converts dp and sp to pixels with the display density, and reads the screen width in pixels.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest for non-negative values: 10dp at density
        // 2.75 is 27.5, which gives 28.
        return (int) (dip2fpx(context, dpValue) + 0.5f);
    }

    public static float dip2fpx(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (sp2pxf(context, spValue) + 0.5f);
    }

    public static float sp2pxf(Context context, float spValue) {
        // scaledDensity includes the user's font scale.
        return spValue * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
