/*
 * Extension helpers for click throttling, visibility changes, compound drawables and background
 * tint on Android views. singleClick compares against one top-level timestamp shared by every
 * view, so an accepted click anywhere blocks clicks on other non-Checkable views for 500 ms. The
 * visibility setters write only when the value differs, and the drawable setters replace all four
 * compound drawables with one drawable or with none.
 */
package com.velnotro.parking.base.extensions

import android.content.res.ColorStateList
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Time of the last accepted singleClick, shared by all views; accepted Checkable clicks also
 * update it.
 */
var lastClickTime = 0L

/**
 * 防重复点击（500ms内只响应一次），Checkable 类型的控件不做限制
 */
fun View.singleClick(block: (View) -> Unit) = setOnClickListener {
    val currentTimeMillis = System.currentTimeMillis()
    // With the last accepted click at 1000 ms, a click at 1400 is ignored and one at 1501 runs;
    // Checkable views always pass.
    if (currentTimeMillis - lastClickTime > 500 || this is Checkable ){
        lastClickTime = currentTimeMillis
        block(it)
    }

}


fun View.visible(){
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
}

fun View.invisible(){
    if (this.visibility != View.INVISIBLE) {
        this.visibility = View.INVISIBLE
    }
}

/**
 * Resource 0 clears all four compound drawables; otherwise the drawable gets bounds from its
 * minimum width and height, which setCompoundDrawables needs, and goes in the right slot while the
 * other three slots are cleared. If getDrawable returns null the current drawables stay.
 */
fun TextView.right(drawableRes : Int){
    if (drawableRes == 0){
        this.setCompoundDrawables(null,null,null,null)
    } else {
        val drawable = ContextCompat.getDrawable(context,drawableRes)
        if (drawable != null) {
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            this.setCompoundDrawables(null,null,drawable,null)
        }
    }

}
/**
 * Same steps as right, but the drawable goes in the bottom slot.
 */
fun TextView.bottom(drawableRes : Int){
    if (drawableRes == 0){
        this.setCompoundDrawables(null,null,null,null)
    } else {
        val drawable = ContextCompat.getDrawable(context,drawableRes)
        if (drawable != null) {
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            this.setCompoundDrawables(null,null,null,drawable)
        }
    }

}

/**
 * Same steps as right, but the drawable goes in the top slot.
 */
fun TextView.top(drawableRes : Int){
    if (drawableRes == 0){
        this.setCompoundDrawables(null,null,null,null)
    } else {
        val drawable = ContextCompat.getDrawable(context,drawableRes)
        if (drawable != null) {
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            this.setCompoundDrawables(null,drawable,null,null)
        }
    }

}

/**
 * Same steps as right, but the drawable goes in the left slot.
 */
fun TextView.left(drawableRes : Int){
    if (drawableRes == 0){
        this.setCompoundDrawables(null,null,null,null)
    } else {
        val drawable = ContextCompat.getDrawable(context,drawableRes)
        if (drawable != null) {
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            this.setCompoundDrawables(drawable,null,null,null)
        }
    }

}

fun View.gone(){
    if (this.visibility != View.GONE){
        visibility = View.GONE
    }
}


/**
 * A null or 0 resource removes the tint; any other id is resolved to a color through the view's
 * context and applied as a single-color tint list.
 */
fun View.backgroundTint(@ColorRes resId : Int?){

    this.backgroundTintList = if (resId != null && resId == 0) {
        null
    } else if (resId != null) {
        ColorStateList.valueOf(ContextCompat.getColor(this.context,resId))
    } else {
        null
    }
}
