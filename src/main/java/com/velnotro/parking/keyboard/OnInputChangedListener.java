package com.velnotro.parking.keyboard;

public interface OnInputChangedListener {
    /** After every key; isCompleted once every cell holds a character. */
    void onChanged(String number, boolean isCompleted);

    /** isAutoCompleted: the last cell was filled; otherwise the OK key was pressed. */
    void onCompleted(String number, boolean isAutoCompleted);
}
