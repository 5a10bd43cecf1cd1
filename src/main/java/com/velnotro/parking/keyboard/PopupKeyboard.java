/*
 * Shows one plate keyboard over the bottom of an activity's content. attach builds a controller
 * that binds the shared engine and keyboard view to the input view, and sets the cell click
 * listener; until then taps do nothing and getController returns null. A cell tap selects that
 * cell, then show adds the keyboard if it is absent; dismiss removes it and clears the selection.
 */
package com.velnotro.parking.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.velnotro.parking.keyboard.view.KeyboardView;
import com.velnotro.parking.keyboard.view.VehicleInputView;

/**
 * Plate keyboard laid over the bottom of the activity's content while a plate cell is being
 * edited.
 */
public class PopupKeyboard {
    private final KeyboardEngine engine = new KeyboardEngine();
    private final KeyboardView keyboardView;
    /**
     * Each attach replaces it, and the new controller takes over the keyboard's key listener.
     */
    private KeyboardInputController controller;
    private VehicleInputView inputView;

    public PopupKeyboard(Activity activity) {
        keyboardView = new KeyboardView(activity);
    }

    /** Tapping a cell of inputView selects it and shows the keyboard. */
    public void attach(VehicleInputView inputView, Activity activity) {
        this.inputView = inputView;
        controller = new KeyboardInputController(engine, inputView, keyboardView);
        inputView.setOnCellClickListener(index -> {
            controller.select(index);
            show(activity);
        });
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public KeyboardInputController getController() {
        return controller;
    }

    private void show(Activity activity) {
        // Another focused view, such as a text field, loses focus and its system soft keyboard is
        // hidden, so only this keyboard takes input.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
        // Adding a view that already has a parent throws, so repeated cell taps add it just once.
        if (keyboardView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(keyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void dismiss(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) content.removeView(keyboardView);
        if (inputView != null) inputView.select(-1);
    }
}
