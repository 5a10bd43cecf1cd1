/*
 * Measures the default display and reports which of three fixed width-to-height ratios is nearest,
 * as 1, 2 or 3.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class CheckPictureUtil {
    /**
     * 返回值：与屏幕宽高比最接近的图片规格
     * 1：宽高比接近 0.6666667
     * 2：宽高比接近 0.5615942
     * 3：宽高比接近 0.46205357
     * */
    public static int check(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Uses width over height in the current orientation; e.g. 1080 by 2340 gives 0.4615, with
        // distances about 0.205, 0.100 and 0.0005, so 3 is returned.
        float ratio = (float) outMetrics.widthPixels / (float) outMetrics.heightPixels;
        float k1 = 0.6666667F - ratio;
        float k2 = 0.5615942F - ratio;
        float k3 = 0.46205357F - ratio;
        float temp = Math.min(Math.min(Math.abs(k1), Math.abs(k2)), Math.abs(k3));
        // Ties go to the lower number because the checks run in order; 1 is also kept if no
        // distance matches, as with NaN.
        int type = 1;
        if (Math.abs(k1) == temp){
            type = 1;
        }else if (Math.abs(k2) == temp){
            type = 2;
        }else if (Math.abs(k3) == temp){
            type = 3;
        }
        return type;
    }
}
