// Stands in for XPopup's BasePopupView (com.lxj.xpopup.core): a dimmed overlay added to the activity's content view.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The popup's content is child 0: the inflated getImplLayoutId(), or what onCreate() adds. A tap outside it dismisses. */
public abstract class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder. */
    public boolean destroyOnDismiss;
    public int popupWidth;
    public View atView;
    private boolean mCreated;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        setOnClickListener(v -> dismiss());
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    /** Positions the content within parent, the activity's content view. */
    protected abstract void place(FrameLayout.LayoutParams lp, ViewGroup parent);

    public BasePopupView show() {
        if (getParent() != null) return this;
        Context context = getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        ViewGroup parent = ((Activity) context).findViewById(android.R.id.content);
        if (!mCreated) {
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            mCreated = true;
        }
        View content = getChildAt(0);
        content.setClickable(true);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (popupWidth > 0) lp.width = popupWidth;
        place(lp, parent);
        content.setLayoutParams(lp);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (destroyOnDismiss) {
            removeAllViews();
            mCreated = false;
        }
    }

    public void delayDismiss(long delay) {
        postDelayed(this::dismiss, delay);
    }
}
