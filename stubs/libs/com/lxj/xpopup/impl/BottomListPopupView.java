// Stands in for XPopup's BottomListPopupView (com.lxj.xpopup.impl): a titled list of rows at the bottom of the screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BasePopupView {
    private final CharSequence mTitle;
    private final String[] mData;
    private final OnSelectListener mListener;

    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener listener) {
        super(context);
        mTitle = title;
        mData = data;
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(mTitle)) list.addView(row(mTitle));
        for (int i = 0; i < mData.length; i++) {
            int position = i;
            TextView row = row(mData[i]);
            // Tapping a row here only calls the listener and leaves the popup shown, whereas
            // XPopup's bottom list also dismisses itself after a selection unless auto-dismiss is
            // turned off.
            row.setOnClickListener(v -> mListener.onSelect(position, mData[position]));
            list.addView(row);
        }
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView row(CharSequence text) {
        TextView row = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        return row;
    }

    @Override
    protected void place(FrameLayout.LayoutParams lp, ViewGroup parent) {
        lp.gravity = Gravity.BOTTOM;
    }
}
