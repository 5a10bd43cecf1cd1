/*
 * Holds six date fields in values and rebuilds every wheel's items after each change, cascading
 * from year to second. A field is bounded by the range start only while every field above it
 * equals the start, and likewise for the end; otherwise its natural bounds apply, and days are
 * capped by the month length. mins records each wheel's first value so a selected position maps
 * back to a value. The updating flag keeps the wheels' selection callbacks from re-entering
 * refresh while it sets them.
 */
package com.velnotro.parking.base.view.pickerview.view;

import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Links year, month, day, hour, minute and second wheels (any may be null) so that each only
 * offers values inside the range given the fields above it.
 */
final class WheelTime {
    /**
     * These are the natural bounds per field; the year entries are unused because the year always
     * takes its bounds from the range.
     */
    private static final int[] MIN = {0, 1, 1, 0, 0, 0}, MAX = {0, 12, 31, 23, 59, 59};
    private final WheelView[] wheels;
    private String[] labels = {"", "", "", "", "", ""};
    private final int[] values = new int[6], mins = new int[6];
    private int[] start = {1900, 1, 1, 0, 0, 0}, end = {2100, 12, 31, 23, 59, 59};
    private boolean updating;

    WheelTime(WheelView[] wheels) {
        this.wheels = wheels;
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            final int field = i;
            wheels[i].setOnItemSelectedListener((picker, data, position) -> {
                if (updating) return;
                // Position 0 is the wheel's minimum, so position 3 on a day wheel starting at 1
                // means day 4.
                values[field] = mins[field] + position;
                refresh();
            });
        }
    }

    void setType(boolean[] type) {
        for (int i = 0; i < 6; i++)
            if (wheels[i] != null) wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
    }

    void setLabels(String[] labels) {
        this.labels = labels;
        refresh();
    }

    void setRange(Calendar startDate, Calendar endDate) {
        if (startDate != null) start = fields(startDate);
        if (endDate != null) end = fields(endDate);
        refresh();
    }

    /** A date outside the range selects the nearer end of the range. */
    void setPicker(Calendar date) {
        int[] picked = fields(date);
        // Comparison runs field by field like a date, so a picked time before start copies start
        // and one after end copies end.
        System.arraycopy(compare(picked, start) < 0 ? start : compare(picked, end) > 0 ? end : picked, 0, values, 0, 6);
        refresh();
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 6; i++) if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
        return 0;
    }

    Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month is stored 1-based and converted back, and clear() zeroes the milliseconds.
        c.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
        return c.getTime();
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private void refresh() {
        updating = true;
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            // For example, with a start of 2020-6-15, in 2020 the months offer 6 to 12 and in June
            // the days start at 15, while in 2021 every month is offered.
            int min = i == 0 || atStart ? start[i] : MIN[i];
            int max = i == 0 || atEnd ? end[i] : MAX[i];
            if (i == 2) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(values[0], values[1] - 1, 1);
                // Day 1 of the chosen month gives its real length, so a leap-year February caps at
                // 29 even when the range allows 31.
                max = Math.min(max, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            // Clamping here, and not only on scroll, keeps day 31 valid after a switch to a 30-day
            // month.
            values[i] = Math.max(min, Math.min(max, values[i]));
            mins[i] = min;
            if (wheels[i] != null) {
                List<String> items = new ArrayList<>();
                for (int v = min; v <= max; v++) items.add(v + labels[i]);
                wheels[i].setData(items);
                // The listener fires but returns at once, because updating is true.
                wheels[i].setSelectedItemPosition(values[i] - min);
            }
            // Once a field differs from the start value, every lower field gets its full natural
            // range.
            atStart &= values[i] == start[i];
            atEnd &= values[i] == end[i];
        }
        updating = false;
    }
}
