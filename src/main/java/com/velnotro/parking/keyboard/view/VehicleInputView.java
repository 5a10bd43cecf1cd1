/*
 * Holds eight cell views at all times. count decides whether seven or eight of them are shown,
 * read by getNumber and checked by isCompleted. select records the selected index and redraws
 * every cell's border; the keyboard controller drives it along with getCell and setCell.
 */
package com.velnotro.parking.keyboard.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnotro.parking.R;

/**
 * Row of plate cells, one character each: 7 cells, 8 for a new-energy plate. Tapping a cell
 * selects it; the keyboard then writes into the selected cell.
 */
public class VehicleInputView extends LinearLayout {

    public interface OnCellClickListener {
        void onCellClick(int index);
    }

    /**
     * Indexes 0 to 7 are valid for getCell, setCell and the click callbacks even when count is 7;
     * the eighth cell is then only hidden.
     */
    private final TextView[] cells = new TextView[8];
    private int count = 7;
    private int selected = -1;

    public VehicleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(18);
            cell.setTextColor(ContextCompat.getColor(context, R.color.views_text));
            // Zero width with weight 1 shares the row equally among the visible cells; the hidden
            // eighth cell is GONE and takes no space.
            LayoutParams lp = new LayoutParams(0, (int) (44 * getResources().getDisplayMetrics().density), 1);
            if (i > 0) lp.setMarginStart(gap);
            addView(cell, lp);
            cells[i] = cell;
        }
        setNewEnergy(false);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        for (int i = 0; i < cells.length; i++) {
            final int index = i;
            // The index is captured per cell, and the hidden eighth cell keeps its listener too.
            cells[i].setOnClickListener(v -> listener.onCellClick(index));
        }
    }

    public int getCount() {
        return count;
    }

    /** Shows the eighth cell for new-energy plates; leaving that type clears it. */
    public void setNewEnergy(boolean newEnergy) {
        count = newEnergy ? 8 : 7;
        cells[7].setVisibility(newEnergy ? VISIBLE : GONE);
        if (!newEnergy) cells[7].setText("");
        // Keeps the selection in range: a selected cell 7 becomes 6 when the eighth cell is
        // hidden, and -1 stays -1.
        select(Math.min(selected, count - 1));
    }

    public String getCell(int index) {
        return cells[index].getText().toString();
    }

    public void setCell(int index, String text) {
        cells[index].setText(text);
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** -1 selects no cell. */
    public void select(int index) {
        selected = index;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < cells.length; i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(4 * density);
            bg.setColor(ContextCompat.getColor(getContext(), R.color.views_key));
            bg.setStroke((int) Math.max(1, density), ContextCompat.getColor(getContext(),
                    i == index ? R.color.views_accent : i == 7 ? R.color.views_new_energy : R.color.views_line));
            cells[i].setBackground(bg);
        }
    }

    /** Fills the cells from number; characters beyond the cell count are dropped. */
    public void setNumber(String number) {
        for (int i = 0; i < cells.length; i++)
            cells[i].setText(number != null && i < number.length() && i < count ? String.valueOf(number.charAt(i)) : "");
    }

    /** The filled cells' characters in order. */
    public String getNumber() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(cells[i].getText());
        return sb.toString();
    }

    public boolean isCompleted() {
        // Empty cells add nothing to getNumber, so with one character per cell the lengths match
        // only when every shown cell is filled.
        return getNumber().length() == count;
    }
}
