package com.velnotro.parking.base.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StringDesignUtil {

    /**
     * text with its first occurrence of part coloured colorHex (e.g. "#FF4D4D").
     */
    public static Spanned getSpanned(String text, String part, String colorHex) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), start,
                    start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * text with the characters start..end-1 drawn at sizePx pixels.
     */
    public static SpannableStringBuilder getSpannableStringSizeBuilder(String text, int start, int end, int sizePx) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (start >= 0 && start < end && end <= text.length()) {
            builder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * text with its first occurrence of part drawn at sizePx pixels.
     */
    public static SpannableStringBuilder getSpannableStringSizeBuilder(String text, String part, int sizePx) {
        int start = text.indexOf(part);
        return getSpannableStringSizeBuilder(text, start, start + part.length(), sizePx);
    }
}
