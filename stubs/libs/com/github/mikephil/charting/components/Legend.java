// Stands in for MPAndroidChart's Legend (com.github.mikephil.charting.components): whether the chart lists its slices below it.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
