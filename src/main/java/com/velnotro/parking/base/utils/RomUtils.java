package com.velnotro.parking.base.utils;

import android.os.Build;

public class RomUtils {

    private static final int ROM_MIUI = 1;
    private static final int ROM_FLYME = 2;
    private static final int ROM_NATIVE = 3;

    /**
     * How the light (dark-icon) status bar is set: 1 MIUI, 2 Flyme, 3 the platform flag, which
     * every ROM honours from Android 6.
     */
    public static int getLightStatausBarAvailableRomType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ROM_NATIVE;
        }
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ROM_MIUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM_FLYME;
        }
        return ROM_NATIVE;
    }
}
