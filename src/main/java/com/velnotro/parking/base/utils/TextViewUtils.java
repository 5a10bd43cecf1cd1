/*
 * Stateless TextView helpers. They set compound drawables from resource ids and highlight keywords
 * with colour, optional click spans and bold. They also forward an input check to InputEditext and
 * build a fade animation.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnotro.parking.base.view.InputEditext;
import com.velnotro.parking.base.view.NoUnderLineSpan;

public class TextViewUtils {

    /**
     * Sets the compound drawables of textView from resource ids; 0 (or less) means none.
     */
    public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        // A null view is ignored, and a null context falls back to the view's own context.
        if (textView == null) {
            return;
        }
        Context ctx = context != null ? context : textView.getContext();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable(ctx, left), drawable(ctx, top),
                drawable(ctx, right), drawable(ctx, bottom));
    }

    private static Drawable drawable(Context context, int res) {
        // Valid resource ids are positive, so 0 acts as "no drawable" for that side.
        return res > 0 ? ContextCompat.getDrawable(context, res) : null;
    }

    /**
     * Colours the first occurrence of each keys[i] in text and attaches spans[i] to it (a link
     * when the TextView has LinkMovementMethod); bold also makes the keys bold.
     */
    public static CharSequence matcherSearchTitle(int color, String text, boolean bold, String[] keys, NoUnderLineSpan[] spans) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < keys.length; i++) {
            // Null or empty keys are skipped, since an empty key would match at index 0 with zero
            // length.
            int start = keys[i] == null || keys[i].isEmpty() ? -1 : text.indexOf(keys[i]);
            if (start < 0) {
                continue;
            }
            int end = start + keys[i].length();
            // spans may be shorter than keys or hold nulls; those keys still get colour and bold,
            // just no click span.
            if (spans != null && i < spans.length && spans[i] != null) {
                // Setting one span object on two ranges moves it, so reusing the same span
                // instance for two keys leaves only the later key clickable.
                spannable.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static boolean checkLegalCharacters(String input, String illegalChars, boolean canInputChinese) {
        // Delegating keeps this check and the InputEditext check on the same rules.
        return InputEditext.checkLegalCharacters(input, illegalChars, canInputChinese);
    }

    public static Animation getAlphaAnimation(float from, float to, long durationMs) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        // The animation is not started here, and fillAfter is left unset, so the view returns to
        // its own alpha when it ends.
        animation.setDuration(durationMs);
        return animation;
    }
}
