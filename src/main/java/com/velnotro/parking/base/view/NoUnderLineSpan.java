/*
 * URLSpan whose underline is switched by a flag and whose tap runs a registered callback instead
 * of URLSpan's default URL handling.
 */
package com.velnotro.parking.base.view;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 可选择是否显示下划线的链接
 */
public class NoUnderLineSpan extends URLSpan {
    boolean isUnderLine;

    public NoUnderLineSpan(String url, boolean isUnderLine) {
        super(url);
        this.isUnderLine = isUnderLine;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies link color and underline first; the flag then overrides only the
        // underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(isUnderLine);
    }

    @Override
    public void onClick(View view) {
        // super.onClick is never called, so a tap does nothing until a callback is set.
        if (null != mOnClickCallback)
            mOnClickCallback.onClick();
    }

    private onClickCallback mOnClickCallback;

    public void setmOnClickCallback(onClickCallback onClickCallback) {
        mOnClickCallback = onClickCallback;
    }

    public interface onClickCallback {
        void onClick();
    }
}
