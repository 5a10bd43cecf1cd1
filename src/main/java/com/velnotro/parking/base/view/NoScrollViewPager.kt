/*
 * A ViewPager whose swipe paging can be switched off with isScroll, and whose setCurrentItem
 * always jumps without a smooth scroll.
 */
package com.velnotro.parking.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    @JvmField
    var isScroll = true
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With isScroll off, touches are dropped and the pager cannot be swiped.
        return if (isScroll)
            super.onTouchEvent(ev)
        else false
    }

    /**
     * The pager also never intercepts, so children keep getting their touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll)
            super.onInterceptTouchEvent(ev)
        else false

    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
