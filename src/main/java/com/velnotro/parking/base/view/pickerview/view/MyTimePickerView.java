/*
 * Inline date-time picker that builds six equal-width wheels in code and lets WheelTime keep them
 * inside a valid range. It starts at the current time. setType, setRangDate and setPicker pass
 * straight to WheelTime, and getTime formats WheelTime's current date.
 */
package com.velnotro.parking.base.view.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Inline row of year, month, day, hour, minute and second wheels; setType picks which are shown.
 */
public class MyTimePickerView extends LinearLayout {
    private final WheelTime wheelTime;

    public MyTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        WheelView[] wheels = new WheelView[6];
        for (int i = 0; i < 6; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setVisibleItemCount(5);
            // Every wheel except the year wraps around.
            wheels[i].setCyclic(i > 0);
            // Zero width with weight 1 gives each of the six wheels an equal share of the row.
            addView(wheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        wheelTime = new WheelTime(wheels);
        wheelTime.setPicker(Calendar.getInstance());
    }

    public void setType(boolean[] type) {
        wheelTime.setType(type);
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        wheelTime.setRange(startDate, endDate);
    }

    public void setPicker(Calendar date) {
        wheelTime.setPicker(date);
    }

    /** The picked date as yyyy-M-dd HH:m:s, the pattern MessageListFragment converts from. */
    public String getTime() {
        // Month, minute and second are not zero-padded, so month 3, day 5 at 9:07:03 formats as
        // year-3-05 09:7:3.
        return new SimpleDateFormat("yyyy-M-dd HH:m:s", Locale.getDefault()).format(wheelTime.getDate());
    }
}
