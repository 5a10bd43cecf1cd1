/*
 * Wraps up to four title-bar TextViews (left, title, right1, right2) so that text, colour and
 * compound drawables can be set on each. The views are nullable and every setter uses safe calls,
 * so a missing view is skipped silently. Text setters show the view for non-empty text and hide it
 * for null-free empty text, and the resource overloads resolve the string through the stored
 * context first. Drawable setters pass the resource id to TextViewUtils in left, top, right,
 * bottom order, with 0 in the unused slots.
 */
package com.velnotro.parking.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.velnotro.parking.base.utils.TextViewUtils

class BaseActivityTitleHandle(var context: Context, var tv_left: TextView?, val tv_title: TextView?, val tv_right1: TextView?, val tv_right2: TextView?) {

    public fun setLeftText(s: String) {
        // Visibility is decided before the text is assigned, so an empty string leaves the view
        // GONE with its text cleared to "".
        if (TextUtils.isEmpty(s))
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE
        tv_left?.text = s
    }

    /**
     * A resource id that does not exist makes getString throw Resources.NotFoundException before
     * anything changes.
     */
    public fun setLeftText(stringRes: Int) {
        setLeftText(context.resources.getString(stringRes))
    }

    public fun setLeftTextColor(@ColorInt colorInt: Int) {
        tv_left?.setTextColor(colorInt)
    }

    public fun setLeftDrawable(@DrawableRes colorInt: Int) {
        // A negative id hides the view; 0 or any positive id makes it visible, and the id is then
        // still passed on in the left slot.
        if (colorInt < 0)
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE
        TextViewUtils.setTextViewDrawable(context, tv_left, colorInt, 0, 0, 0)
    }

    public fun setTitleText(s: String) {
        if (TextUtils.isEmpty(s))
            tv_title?.visibility = View.GONE
        else
            tv_title?.visibility = View.VISIBLE
        tv_title?.text = s
    }

    public fun setTitleText(stringRes: Int) {
        setTitleText(context.resources.getString(stringRes))
    }

    public fun setTitleTextColor(@ColorInt colorInt: Int) {
        tv_title?.setTextColor(colorInt)
    }

    /**
     * All four ids go straight through with no visibility change, unlike the single-slot drawable
     * setters.
     */
    public fun setTitleDrawable(@DrawableRes leftRes: Int, @DrawableRes topRes: Int, @DrawableRes rightRes: Int, @DrawableRes bottomRes: Int) {
        TextViewUtils.setTextViewDrawable(context, tv_title, leftRes, topRes, rightRes, bottomRes)
    }

    public fun setRight2Text(s: String) {
        if (TextUtils.isEmpty(s))
            tv_right2?.visibility = View.GONE
        else
            tv_right2?.visibility = View.VISIBLE
        tv_right2?.text = s
    }

    public fun setRight2Text(stringRes: Int) {
        setRight2Text(context.resources.getString(stringRes))
    }

    public fun setRight2TextColor(@ColorInt colorInt: Int) {
        tv_right2?.setTextColor(colorInt)
    }

    public fun setRight2Drawable(@DrawableRes colorInt: Int) {
        if (colorInt < 0)
            tv_right2?.visibility = View.GONE
        else
            tv_right2?.visibility = View.VISIBLE
        // For right2 the id goes in the right slot, while left and right1 use the left slot.
        TextViewUtils.setTextViewDrawable(context, tv_right2, 0, 0, colorInt, 0)
    }

    public fun setRight1Text(s: String) {
        if (TextUtils.isEmpty(s))
            tv_right1?.visibility = View.GONE
        else
            tv_right1?.visibility = View.VISIBLE
        tv_right1?.text = s
    }

    public fun setRight1Text(stringRes: Int) {
        setRight1Text(context.resources.getString(stringRes))
    }

    public fun setRight1TextColor(@ColorInt colorInt: Int) {
        tv_right1?.setTextColor(colorInt)
    }

    public fun setRight1Drawable(@DrawableRes colorInt: Int) {
        if (colorInt < 0)
            tv_right1?.visibility = View.GONE
        else
            tv_right1?.visibility = View.VISIBLE
        TextViewUtils.setTextViewDrawable(context, tv_right1, colorInt, 0, 0, 0)
    }

}
