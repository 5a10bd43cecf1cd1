/*
 * Base for popup windows. The constructor inflates the subclass layout, wraps it in a focusable
 * PopupWindow with a transparent background that closes on outside touches, then calls initView.
 * Subclasses bind data and an OperationPopListener through setPopView. showPop and dismissPop only
 * act when the window is not already in the target state.
 */
package com.velnotro.parking.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the reminder pops: inflates getPopLayout() into a focusable PopupWindow and hands the
 * view to initView.
 */
public abstract class BasePopWindow {

    protected Activity activity;
    private final PopupWindow popupWindow;

    public BasePopWindow(Activity activity) {
        this.activity = activity;
        // getPopLayout and initView run from this constructor before subclass fields are
        // initialised, so their overrides must not read those fields.
        View popupView = LayoutInflater.from(activity).inflate(getPopLayout(), null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is needed for outside touches and back to dismiss the window on
        // older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        initView(popupView);
    }

    protected abstract int getPopLayout();

    protected abstract void initView(View popupView);

    protected abstract <D> void setPopView(OperationPopListener listener, D... data);

    public void setPopWidth(int width) {
        popupWindow.setWidth(width);
    }

    public void setPopHeight(int height) {
        popupWindow.setHeight(height);
    }

    public void showPop(View parent, int gravity, int x, int y) {
        // Showing an already visible popup would throw, so a repeat call does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void dismissPop() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
