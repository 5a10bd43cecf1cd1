// Stands in for XPopup's AttachPopupView (com.lxj.xpopup.core): a popup placed just below its atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void place(FrameLayout.LayoutParams lp, ViewGroup parent) {
        int[] at = new int[2];
        int[] origin = new int[2];
        atView.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.topMargin = at[1] - origin[1] + atView.getHeight();
        // Starts at the anchor's left edge, shifted left as far as needed to stay on screen.
        lp.leftMargin = lp.width == LayoutParams.MATCH_PARENT ? 0
                : Math.max(0, Math.min(at[0] - origin[0], parent.getWidth() - Math.max(lp.width, 0)));
    }
}
