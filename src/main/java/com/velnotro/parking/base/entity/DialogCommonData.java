/*
 * Holds, in public mutable fields, the texts, colors, sizes, icons, button click listeners and
 * dismiss listener for a two-button dialog; callers assign the fields directly and nothing here
 * checks them.
 */
package com.velnotro.parking.base.entity;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

public class DialogCommonData {
    public String title;
    public String msg;
    public Spanned htmlMsg;
    public SpannableString spanMsg;
    public String leftBtnText;
    public String rightBtnText;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    /**
     * Message gravity starts centered, the color, size and height fields start at -1, and the icon
     * and text color resource ids start at 0.
     */
    public int msgGravity = Gravity.CENTER;
    public int titleColor = -1;
    public int titleSize = -1;
    public int msgColor = -1;
    public int msgSize = -1;

    public int leftIconRes;
    public int leftTextColorRes;
    public int rightIconRes;
    public int rightTextColorRes;

    public int dailogHeight = -1;
    public View.OnClickListener leftClick;
    public View.OnClickListener rightClick;

    public DialogInterface.OnDismissListener dismissListener;

}
