/*
 * ViewPager that animates a move to a neighbouring page but jumps straight to any farther page.
 * Each constructor puts its own Scroller into ViewPager's private mScroller field by reflection.
 * setCurrentItem then uses the page distance to decide whether that scroller runs with zero
 * duration.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * desc: 相邻页面切换时平滑滚动，跨越多页时直接切换不带动画
 */
public class LoopScrollerViewPager extends ViewPager {

    /**
     * Target of the last setCurrentItem call. Swipes do not update it; the distance check
     * measures from the page currently shown.
     */
    int lastPosition = 0;
    private Scroller loopScroller;

    public LoopScrollerViewPager(Context context) {
        super(context);
        setViewPagerScroll();
    }

    public LoopScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroll();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        // The caller's smoothScroll flag is ignored: from page 2, item 3 animates while item 5
        // (distance 3) jumps. The flag is cleared at once so later swipes animate.
        if (Math.abs(getCurrentItem() - item) > 1) {//如果差值大于1了，就没有滑动效果
            loopScroller.setNoDuration(true);
            super.setCurrentItem(item, false);
            loopScroller.setNoDuration(false);
        } else {
            loopScroller.setNoDuration(false);
            super.setCurrentItem(item, true);
        }
        lastPosition = item;
    }

    private void setViewPagerScroll() {
        loopScroller = new Scroller(getContext());
        // If the field cannot be found or written, the exception is swallowed and the default
        // scroller stays, so setNoDuration no longer affects scrolling.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, loopScroller);
        } catch (Exception e) {
        }
    }
}
