package com.velnotro.parking.base.utils

import android.graphics.Color
import android.util.Log
import java.math.BigDecimal

/**
 * <p>
 * 颜色  工具类
 * </p>
 */
object ColorUtils {
    /**
     * 是否要显示白色还是黑色字体
     *
     * @param colorRGB  color的rgb的值字符串
     * @return true是黑色  false是白色
     */
    fun usingWhiteOrBlackText(colorRGB: String): Boolean {
        // colorRGB is hex with no leading '#', for example "ff8800". Input Color.parseColor
        // rejects throws IllegalArgumentException.
        return androidx.core.graphics.ColorUtils.calculateLuminance(Color.parseColor("#$colorRGB")) >= 0.5
    }

    /**
     * 是否要显示白色还是黑色字体
     *
     * @param colorRGB  color的rgb int值
     * @return true是黑色  false是白色
     */
    fun usingWhiteOrBlackText(colorRGB: Int): Boolean {
        // Returns true when relative luminance is at least 0.5; per the docs above, true means
        // black text.
        return androidx.core.graphics.ColorUtils.calculateLuminance(colorRGB) >= 0.5
    }

    /**
     * 颜色值 转 16进制字符串  RGB
     * @param color   int类型的颜色值
     * @return 16进制
     */
    fun intColorToHexRGB(color: Int): String {
        // Each channel is padded to two lowercase hex digits and alpha is dropped. For example,
        // 0xFF0A0B0C becomes "0a0b0c".
        return (if (Color.red(color) < 16) "0" + Integer.toHexString(Color.red(color)) else Integer.toHexString(
            Color.red(color)))+
                (if (Color.green(color) < 16) "0" + Integer.toHexString(Color.green(color)) else Integer.toHexString(
                    Color.green(color)))+
                (if (Color.blue(color) < 16) "0" + Integer.toHexString(Color.blue(color))
                else Integer.toHexString(Color.blue(color)))
    }

    /**
     * 获得颜色值的色彩 （除去亮度）
     * @param colorWithLight 带亮度的颜色
     * @return 色彩 Color
     */
    fun getRgbColor(colorWithLight:Int):Int{
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        // Keeps hue and saturation and forces value (HSV brightness) to full.
        hsv[2] = 1f //此时颜色是亮度最高的颜色 这个就是rgb的色彩值
        return Color.HSVToColor(hsv)
    }

    /**
     * 获取rgb颜色值的亮度
     * @param colorWithLight 带亮度的颜色
     * @return 亮度 (0-100）
     */
    fun getRgbBrightness(colorWithLight: Int):Int{
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        // Value is rounded half-up to two decimals before scaling. For example, 0.456 becomes 0.46
        // and then 46.
        val brightness = BigDecimal(hsv[2].toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        hsv[2] = 1f
        return Math.round(brightness*100).toInt()
    }
    /**
     * 设置这个颜色的亮度  通过alpha值  的修改 来达到设置rgb颜色值的亮度  (不会改变原有的颜色色彩)
     * @param color  现在的颜色值
     * @return 修改亮度后的颜色值
     */
    @JvmStatic
    fun changeRgbBrightnessToAlpha(color:Int):Int{
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val hsvOld = hsv[2]
        // The brightness lost here is moved into alpha below. Any alpha the input had is
        // discarded.
        hsv[2] = 1f //此时颜色是亮度最高的颜色 这个就是rgb的颜色值
        val hexRGB = intColorToHexRGB(Color.HSVToColor(hsv))
        // Value 0.5 gives 127, which is "7f". Value 1.0 gives 255, which is "ff". Single-digit
        // results such as "a" are padded to "0a", so the string stays #AARRGGBB.
        var hexAlpha = Integer.toHexString((hsvOld*255).toInt())
        if (hexAlpha.length == 1) {
            hexAlpha = "0$hexAlpha"
        }
        Log.i("AlphaColor","#$hexAlpha$hexRGB")
        return Color.parseColor("#$hexAlpha$hexRGB")
    }

    /**
     * 设置这个颜色的亮度  通过alpha值  的修改 来达到设置rgb颜色值的亮度  (不会改变原有的颜色色彩)
     * @param color  现在的颜色值
     * @return 修改亮度后的ARGB字符串(#ffffffff)
     */
    @JvmStatic
    fun changeRgbBrightnessToAlphaStr(color:Int):String{
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val hsvOld = hsv[2]
        hsv[2] = 1f //此时颜色是亮度最高的颜色 这个就是rgb的颜色值
        val hexRGB = intColorToHexRGB(Color.HSVToColor(hsv))
        var hexAlpha = Integer.toHexString((hsvOld*255).toInt())
        if (hexAlpha.length == 1) {
            hexAlpha = "0$hexAlpha"
        }
        return "#$hexAlpha$hexRGB"
    }
}
