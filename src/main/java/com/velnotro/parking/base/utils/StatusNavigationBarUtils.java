/*
 * Sets the status bar icon style and the navigation bar look for an activity. setLightStatusBar
 * asks RomUtils which ROM type is running and sends the request to one of three setters: two set
 * vendor window flags through reflection and the third uses StatusBarCompat. Reflection failures
 * are caught and printed, leaving the bar unchanged. The navigation bar helpers change the window
 * directly and need no ROM check.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusNavigationBarUtils {

    /**
     * 白色状态栏
     *
     * @param activity
     * @param light
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // Type 1 and type 2 take the vendor reflection paths; every other value, including devices
        // RomUtils does not recognise, takes the stock path.
        switch (RomUtils.getLightStatausBarAvailableRomType()) {
            case 1: // MIUI
                setMIUILightStatusBar(activity, light);
                break;
            case 2: // Flyme
                setFlymeLightStatusBar(activity, light);
                break;
            default:
                setAndroidNativeLightStatusBar(activity, light);
                break;
        }
    }

    /**
     * MIUI沉浸式状态栏
     *
     * @param activity
     * @param light
     */
    private static void setMIUILightStatusBar(Activity activity, boolean light) {
        // The setter is looked up on the window's runtime class, since the vendor method exists
        // only on that ROM's own window class.
        final Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int flag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is a mask limiting the change to this one bit: passing flag sets
            // dark status bar icons, passing 0 clears them, and other extra flags are kept.
            extraFlagField.invoke(activity.getWindow(), light ? flag : 0, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flyme沉浸式状态栏
     *
     * @param activity
     * @param light
     */
    private static void setFlymeLightStatusBar(Activity activity, boolean light) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field field2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                field.setAccessible(true);
                field2.setAccessible(true);
                // The constant is a static field, so it is read with a null target, while
                // meizuFlags is read from this window's attribute instance.
                int DARK_FLAG = field.getInt(null);
                int meizuFlags = field2.getInt(lp);
                if (light) {
                    meizuFlags |= DARK_FLAG;
                } else {
                    meizuFlags &= ~DARK_FLAG;
                }
                field2.setInt(lp, meizuFlags);
                // Changing the attribute object alone does nothing on screen; setAttributes has to
                // be called for the window to pick up the new flags.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android沉浸式状态栏
     *
     * @param activity
     * @param light
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean light) {
        // The status bar is first made translucent so content is drawn behind it, and then the
        // icon colour is switched.
        StatusBarCompat.translucentStatusBar(activity, true);

        if (light) {
            StatusBarCompat.changeToLightStatusBar(activity);
        } else {
            StatusBarCompat.cancelLightStatusBar(activity);
        }
    }

    /**
     * 隐藏底部系统导航栏
     */
    public static void hideVirtualNavigationBar(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Assigning here replaces every other system UI flag held in these attributes. With sticky
        // immersive mode, a swipe shows the navigation bar for a moment and it then hides again by
        // itself.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置系统导航栏透明颜色
     */
    public static void transparentNavigationBar(Activity activity) {
        // Window.setNavigationBarColor exists only from API 21, so calling this on older devices
        // throws.
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
