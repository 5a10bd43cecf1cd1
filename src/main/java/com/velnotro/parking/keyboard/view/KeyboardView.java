/*
 * Draws the key rows given by setKeys and forwards each tapped key's string to the single
 * OnKeyListener. Every setKeys call discards the old rows. DEL and OK take their labels from
 * string resources and are half again as wide as a character key.
 */
package com.velnotro.parking.keyboard.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnotro.parking.R;
import com.velnotro.parking.keyboard.KeyboardEngine;

import java.util.List;

/**
 * Rows of key buttons; a row of ten keys fills the width.
 */
public class KeyboardView extends LinearLayout {

    public interface OnKeyListener {
        void onKey(String key);
    }

    private OnKeyListener listener;

    public KeyboardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Being clickable, the keyboard consumes touches in the gaps between keys instead of
        // letting them reach the content beneath it.
        setClickable(true);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.views_keyboard_bg));
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    public void setKeys(List<List<String>> rows) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (List<String> keys : rows) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each key has weight 1 of 10 and DEL and OK have 1.5, so the row ZXCVBNM plus DEL and
            // a shown OK sums to 10 and fills the width; shorter rows are centered.
            row.setWeightSum(10);
            for (String key : keys) {
                TextView button = (TextView) inflater.inflate(R.layout.keyboard_key, row, false);
                boolean special = KeyboardEngine.KEY_DELETE.equals(key) || KeyboardEngine.KEY_OK.equals(key);
                if (KeyboardEngine.KEY_DELETE.equals(key)) button.setText(R.string.keyboard_delete);
                else if (KeyboardEngine.KEY_OK.equals(key)) button.setText(R.string.keyboard_ok);
                else button.setText(key);
                button.setOnClickListener(v -> {
                    // The listener is read at click time, so one set after setKeys still receives
                    // the keys.
                    if (listener != null) listener.onKey(key);
                });
                row.addView(button, new LayoutParams(0, (int) (44 * getResources().getDisplayMetrics().density),
                        special ? 1.5f : 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
