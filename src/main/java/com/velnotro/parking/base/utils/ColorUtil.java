/*
 * Converts and compares ARGB int colors: it replaces or splits out the HSV value, sets alpha,
 * formats as hex, picks text contrast, measures closeness inside an HSV cone and interpolates a
 * three-stop gradient. All methods are static and keep no state; the cone constants are the only
 * shared data, and both compareColor overloads use them.
 */
package com.velnotro.parking.base.utils;

import android.graphics.Color;

public class ColorUtil {
    private static final double R = 100;
    private static final double angle = 30;
    /**
     * Cone geometry for compareColor, with slant 100 at 30 degrees: height h is about 86.6 and
     * base radius r is 50, so black sits at the apex and white at the base centre.
     */
    private static final double h = R * (Math.cos(Math.PI / 180 * angle));
    private static final double r = R * Math.sin(Math.PI / 180 * angle);


    /**
     * RGB颜色值 与 亮度(0~1) 混合返回一个颜色值；
     */
    public static int rgbAndLightToHsv(int rgbValue,float light) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgbValue, hsv);
        // Only the value channel is replaced, so hue and saturation survive; HSVToColor returns a
        // fully opaque color, so any alpha in the input is lost.
        hsv[2] = light;
        return Color.HSVToColor(hsv);
    }


    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the RGB bits and puts alpha in the top byte; e.g. color 0xFF112233 with alpha 0x80
        // gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static String HsvToRGBAndLight(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        float light = hsv[2];
        hsv[2] = 1;
        // Returns the original value, an underscore, then the same hue and saturation at full
        // value as a signed decimal int; feeding both parts back into rgbAndLightToHsv rebuilds an
        // opaque color close to the input.
        return light+"_"+Color.HSVToColor(hsv);
    }

    /**
     * 比较两个颜色的相似程度
     * @return 两色在 HSV 圆锥中的距离是否小于 5.5
     */
    public static boolean compareColor(int bottomColor, int topColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(bottomColor, hsv);
        float[] hsv2 = new float[3];
        Color.colorToHSV(topColor, hsv2);
        // Hue becomes an angle and value times saturation a radius, while z grows as value falls,
        // so dark colors converge near the apex whatever their hue.
        double x1 = r * hsv[2] * hsv[1] * (Math.cos(hsv[0] / 180 * Math.PI));
        double y1 = r * hsv[2] * hsv[1] * (Math.sin(hsv[0] / 180 * Math.PI));
        double z1 = h * (1 - hsv[2]);
        double x2 = r * hsv2[2] * hsv2[1] * (Math.cos(hsv2[0] / 180 * Math.PI));
        double y2 = r * hsv2[2] * hsv2[1] * (Math.sin(hsv2[0] / 180 * Math.PI));
        double z2 = h * (1 - hsv2[2]);
        double deltaE = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        // Black against white lies 86.6 apart (apex to base centre), far above this fixed 5.5
        // threshold; the other overload takes the threshold as an argument.
        return deltaE < 5.5;
    }

    /**
     * 比较两个颜色的相似程度
     * @return 两色在 HSV 圆锥中的距离是否小于 standard
     */
    public static boolean compareColor(int bottomColor, int topColor,float standard) {
        float[] hsv = new float[3];
        Color.colorToHSV(bottomColor, hsv);
        float[] hsv2 = new float[3];
        Color.colorToHSV(topColor, hsv2);
        double x1 = r * hsv[2] * hsv[1] * (Math.cos(hsv[0] / 180 * Math.PI));
        double y1 = r * hsv[2] * hsv[1] * (Math.sin(hsv[0] / 180 * Math.PI));
        double z1 = h * (1 - hsv[2]);
        double x2 = r * hsv2[2] * hsv2[1] * (Math.cos(hsv2[0] / 180 * Math.PI));
        double y2 = r * hsv2[2] * hsv2[1] * (Math.sin(hsv2[0] / 180 * Math.PI));
        double z2 = h * (1 - hsv2[2]);
        double deltaE = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        // The same cone distance as above, compared against the caller's threshold instead of 5.5.
        return deltaE < standard;
    }


    /**
     * 根据 "RRGGBB" 颜色串的亮度判断是否为浅色
     */
    public static boolean usingWhiteOrBlackText(String colorStr) {
        int r = Integer.parseInt(colorStr.substring(0, 2), 16);
        int g = Integer.parseInt(colorStr.substring(2, 4), 16);
        int b = Integer.parseInt(colorStr.substring(4, 6), 16);
        // Returns true when the weighted RGB brightness is above 155; e.g. "808080" gives 128 and
        // false. The string must begin with six hex digits and no '#', or parsing throws.
        if (r * 0.299 + g * 0.587 + b * 0.114 > 155) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * int颜色值转16进制
     */
    public static String intColorToHexRGB(int color) {
        StringBuilder sb = new StringBuilder();
        // Each channel is padded to two lowercase hex digits and alpha is dropped; e.g. 0xFF0A0B0C
        // gives "0a0b0c".
        sb.append(Color.red(color) < 16 ? ("0" + Integer.toHexString(Color.red(color))) : (Integer.toHexString(Color.red(color))));
        sb.append(Color.green(color) < 16 ? ("0" + Integer.toHexString(Color.green(color))) : (Integer.toHexString(Color.green(color))));
        sb.append(Color.blue(color) < 16 ? ("0" + Integer.toHexString(Color.blue(color))) : (Integer.toHexString(Color.blue(color))));
        return sb.toString();
    }


    /**
     * int颜色值转透明度的int颜色值
     *
     * @param alphaValue 不透明度百分比
     */
    public static int intColorToLucencyColor(int color, int alphaValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(Color.red(color) < 16 ? ("0" + Integer.toHexString(Color.red(color))) : (Integer.toHexString(Color.red(color))));
        sb.append(Color.green(color) < 16 ? ("0" + Integer.toHexString(Color.green(color))) : (Integer.toHexString(Color.green(color))));
        sb.append(Color.blue(color) < 16 ? ("0" + Integer.toHexString(Color.blue(color))) : (Integer.toHexString(Color.blue(color))));
        // Turns a percent into 0..255 with integer division, e.g. 50 gives 127 ("7f"), and this
        // replaces the input alpha. Only 0 to 100 give a two-digit alpha; any other value makes
        // parseColor throw.
        int alpha = alphaValue * 255 / 100;
        String lucencyColor = (alpha < 16 ? ("0" + Integer.toHexString(alpha)) : Integer.toHexString(alpha)) + sb.toString();
        return Color.parseColor("#" + lucencyColor);
    }

    /**
     * 获得渐变色
     * @param d  0~1.0f
     */
    public static int getWarmColor(float d) {
        int[] mColors = new int[3];
        mColors[0] = Color.parseColor("#ffe599");
        mColors[1] = Color.parseColor("#edf2ee");
        mColors[2] = Color.parseColor("#99bbff");
        if (d >= 1.0f) {
            return mColors[2];
        }
        // Stops sit at 0, 0.5 and 1, and the first stop at or above d picks the segment, so d <= 0
        // returns the first color and e.g. 0.25 blends the first two at ratio 0.5.
        Float[] positions = new Float[]{0f, 0.5f, 1f};
        for (int i = 0; i < positions.length; i++) {
            if (d <= positions[i]) {
                if (i == 0) {
                    return mColors[0];
                } else {
                    int startC = mColors[i - 1];
                    int endC = mColors[i];
                    return getColorFrom(startC, endC, getAreaRadio(d, positions[i - 1], positions[i]));
                }
            }
        }
        // Reached only when no comparison holds, as with NaN; as a color int, -1 is 0xFFFFFFFF.
        return -1;
    }

    /**
     * Gives the fraction of the way d lies from p1 to p2, e.g. 0.75 between 0.5 and 1 gives 0.5;
     * p1 and p2 must differ.
     */
    private static float getAreaRadio(float d, float p1, float p2) {
        return (d - p1) / (p2 - p1);
    }

    /**
     * 根据系数取颜色值
     */
    private static int getColorFrom(int color1, int color2, float rc) {
        int alpha1 = Color.red(color1);
        int blue1 = Color.blue(color1);
        int green1 = Color.green(color1);

        int alpha2 = Color.red(color2);
        int blue2 = Color.blue(color2);
        int green2 = Color.green(color2);

        // Each channel pair is interpolated and rounded half up by adding 0.5 before the int cast;
        // e.g. 100 to 201 at rc 0.5 gives 151. The values in alpha1 and alpha2 are read with
        // Color.red.
        int alpha = (int) (alpha1 + ((alpha2 - alpha1) * rc + 0.5));
        int blue = (int) (blue1 + ((blue2 - blue1) * rc + 0.5));
        int green = (int) (green1 + ((green2 - green1) * rc + 0.5));

        // The result is always fully opaque, because neither input's alpha is read.
        return Color.argb(255, alpha, green, blue);
    }
}
