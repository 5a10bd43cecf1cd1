// Stands in for MPAndroidChart's PieData (com.github.mikephil.charting.data): the data set a PieChart draws.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /** Values are never drawn on the slices. */
    public void setDrawValues(boolean enabled) {
    }
}
