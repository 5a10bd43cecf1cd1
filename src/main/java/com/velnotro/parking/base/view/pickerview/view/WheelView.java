package com.velnotro.parking.base.view.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velnotro.parking.base.view.wheel.WheelPicker;

/**
 * One field of a time picker; layouts name it by the field ids year, month, day, hour and min.
 */
public class WheelView extends WheelPicker {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
