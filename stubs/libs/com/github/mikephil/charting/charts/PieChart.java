// Stands in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): a pie or ring of coloured slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Slices start at 12 o'clock and run clockwise; the radii are percent of the pie's radius. Entry labels are not drawn. */
public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private PieData mData;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * The flag is ignored and entry labels never appear. MPAndroidChart draws each entry's label
     * on its slice by default, and this switch turns that off.
     */
    public void setDrawEntryLabels(boolean enabled) {
    }

    /** Slices are always drawn with square ends. */
    public void setDrawRoundedSlices(boolean enabled) {
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public PieData getData() {
        return mData;
    }

    public void setData(PieData data) {
        mData = data;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank. MPAndroidChart instead draws its "no data" text, by
        // default "No chart data available.".
        if (mData == null) return;
        List<PieEntry> entries = mData.getDataSet().getEntries();
        List<Integer> colors = mData.getDataSet().getColors();
        float line = mPaint.getTextSize() * 1.5f;
        float legendHeight = mLegend.isEnabled() ? line * entries.size() : 0;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float total = 0;
        for (PieEntry entry : entries) total += entry.getValue();
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(mOval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        if (mTransparentCircleRadius > mHoleRadius) canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * mHoleRadius / 100, mPaint);
        if (!mLegend.isEnabled()) return;
        float square = mPaint.getTextSize();
        for (int i = 0; i < entries.size(); i++) {
            float top = getHeight() - getPaddingBottom() - legendHeight + line * i;
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + square, top + square, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(entries.get(i).getLabel()), getPaddingLeft() + square * 1.5f, top + square, mPaint);
        }
    }
}
