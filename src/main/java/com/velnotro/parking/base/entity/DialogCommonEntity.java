/*
 * Carries the same kind of dialog settings as a plain field bag, plus an input's initial text,
 * hint, type, colors, size, length limit and empty-allowed flag, an optional custom view and a
 * unit string.
 */
package com.velnotro.parking.base.entity;

import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

public class DialogCommonEntity {

    public String title;
    public String msg;
    public Spanned htmlMsg;
    public String leftBtnText;
    public String rightBtnText;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    /**
     * This field has no initializer, so gravity starts at 0 (Gravity.NO_GRAVITY), not centered.
     */
    public int msgGravity ;
    public int titleColor = -1;
    public int titleSize = -1;
    public int msgColor = -1;
    public int msgSize = -1;

    public int leftIconRes;
    public int leftTextColorRes;
    public int rightIconRes;
    public int rightTextColorRes;

    public View.OnClickListener leftClick;
    public View.OnClickListener rightClick;

    public DialogInterface.OnDismissListener dismissListener;


    public boolean allowEmpty = false;
    public String input;
    public String inputHint;
    public int inputType = -1;
    public int inputColor = -1;
    public int inputHintColor = -1;
    public int inputSize = -1;
    public int inputMaxLength = -1;
    public OnInputClickListener inputClick;

    /**
     * Each button side gets its own callback, and both receive the entered text as a String.
     */
    public interface OnInputClickListener{
        void onLeft(String text);
        void onRight(String text);
    }

    public View customView = null;
    public String unit;

}
