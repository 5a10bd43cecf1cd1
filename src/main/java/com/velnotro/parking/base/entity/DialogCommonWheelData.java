/*
 * Bundles dialog texts, styling, button and dismiss listeners with a list of option strings and an
 * int selection, all as public fields that callers assign.
 */
package com.velnotro.parking.base.entity;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import java.util.List;

public class DialogCommonWheelData {

    public String title;
    public String msg;
    public Spanned htmlMsg;
    public SpannableString spanMsg;
    public String leftBtnText;
    public String rightBtnText;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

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

    /**
     * Starts at 0, and options starts as null until a caller sets it.
     */
    public int selectedOption;
    public List<String> options;

}
