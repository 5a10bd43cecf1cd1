// Stands in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data): the slices and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> mEntries;
    private List<Integer> mColors = new ArrayList<>(Collections.singletonList(Color.GRAY));

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    /** Slice i takes colour i, repeating when there are fewer colours than slices. */
    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** Values are never drawn on the slices. */
    public void setDrawValues(boolean enabled) {
    }
}
