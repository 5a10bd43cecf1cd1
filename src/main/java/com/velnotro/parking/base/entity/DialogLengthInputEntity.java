/*
 * Holds the title, button texts and listeners, a tip text, two initial input texts and two hints
 * for a dialog with two inputs.
 */
package com.velnotro.parking.base.entity;

import android.view.View;

public class DialogLengthInputEntity {
    public String title;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public View.OnClickListener leftClick;
    public View.OnClickListener rightClick;

    public String leftBtnText;
    public String rightBtnText;

    public interface OnInputClickListener{
        /**
         * One confirm callback delivers two float values and an int together.
         */
        void onConfirm(float length, float width, int type);
    }

    public OnInputClickListener inputClick;
    public String tips1;
    public String input;
    public String input2;
    public String inputHint;
    public String inputHint2;
}
