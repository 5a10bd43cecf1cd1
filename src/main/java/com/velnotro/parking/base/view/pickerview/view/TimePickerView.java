/*
 * Builds a picker dialog from a TimePickerBuilder. It inflates the builder's layout, finds up to
 * five wheels by id, styles them, and hands them to WheelTime with the builder's type, labels,
 * range and initial date. The custom listener then receives the root view to wire up its buttons.
 * Depending on the builder, the dialog window sits at the bottom or centre and spans the full
 * width.
 */
package com.velnotro.parking.base.view.pickerview.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.view.pickerview.builder.TimePickerBuilder;

/**
 * Date/time picker shown in a dialog. returnData hands the wheels' date to the builder's
 * OnTimeSelectListener.
 */
public class TimePickerView {
    /**
     * Only five ids exist, so the seconds slot of the six-wheel array stays null and WheelTime
     * skips it.
     */
    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final WheelTime wheelTime;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        View root = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        WheelView[] wheels = new WheelView[6];
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                builder.context.getResources().getDisplayMetrics());
        for (int i = 0; i < IDS.length; i++) {
            wheels[i] = root.findViewById(IDS[i]);
            // A layout may omit any wheel; its slot stays null.
            if (wheels[i] == null) continue;
            wheels[i].setItemTextSize(textSize);
            wheels[i].setSelectedItemTextColor(builder.textColorCenter);
            wheels[i].setIndicatorColor(builder.dividerColor);
        }
        wheelTime = new WheelTime(wheels);
        // The range is set before the date so setPicker clamps the date into it. Without a builder
        // date, values start at zero and are clamped up to the range start.
        wheelTime.setType(builder.type);
        wheelTime.setLabels(builder.labels);
        wheelTime.setRange(builder.startDate, builder.endDate);
        if (builder.date != null) wheelTime.setPicker(builder.date);
        if (builder.customListener != null) builder.customListener.customLayout(root);

        dialog = new Dialog(builder.context);
        // This must come before setContentView, since requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(builder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
            // Applied after setContentView so the dialog spans the full screen width instead of
            // wrapping its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        // The view argument is always null here, so listeners must not use it.
        if (builder.listener != null) builder.listener.onTimeSelect(wheelTime.getDate(), null);
    }
}
