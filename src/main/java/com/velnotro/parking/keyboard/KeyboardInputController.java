/*
 * Turns key presses from a KeyboardView into edits of a VehicleInputView. The constructor makes
 * onKey the keyboard's key listener. onKey writes or clears the selected cell, then calls select,
 * which clamps the selection to the first empty cell and reloads that cell's keys from the
 * KeyboardEngine. After each edit every OnInputChangedListener gets onChanged, and onCompleted
 * follows once the plate has just become complete.
 */
package com.velnotro.parking.keyboard;

import com.velnotro.parking.R;
import com.velnotro.parking.keyboard.view.KeyboardView;
import com.velnotro.parking.keyboard.view.VehicleInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the pressed keys into the input view's selected cell and reports the number.
 */
public class KeyboardInputController {
    private final KeyboardEngine engine;
    private final VehicleInputView inputView;
    private final KeyboardView keyboardView;
    private final List<OnInputChangedListener> listeners = new ArrayList<>();
    private MessageHandler messageHandler;

    KeyboardInputController(KeyboardEngine engine, VehicleInputView inputView, KeyboardView keyboardView) {
        this.engine = engine;
        this.inputView = inputView;
        this.keyboardView = keyboardView;
        // KeyboardView keeps one key listener, so the controller built last for a keyboard view is
        // the one that receives its keys.
        keyboardView.setOnKeyListener(this::onKey);
    }

    public void addOnInputChangedListener(OnInputChangedListener listener) {
        listeners.add(listener);
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /** Switches between 8 cells (new energy) and 7 cells. */
    public void tryLockNewEnergyType(boolean newEnergy) {
        inputView.setNewEnergy(newEnergy);
        // Reselecting reloads the keys for the new count, since only the last cell of a 7-cell
        // plate gets the suffix row; skipped when no cell is selected (-1).
        if (inputView.getSelectedIndex() >= 0) select(inputView.getSelectedIndex());
        if (messageHandler != null)
            messageHandler.onMessageTip(newEnergy ? R.string.keyboard_new_energy : R.string.keyboard_normal);
        for (OnInputChangedListener l : listeners) l.onChanged(inputView.getNumber(), inputView.isCompleted());
    }

    /** Shows number in a plate of the given type, without reporting a change. */
    public void updateNumberLockType(String number, boolean newEnergy) {
        inputView.setNewEnergy(newEnergy);
        inputView.setNumber(number);
    }

    /** Selects the cell, but never one after the first empty cell, and shows its keys. */
    void select(int index) {
        // Example: cells 0 and 1 filled and index 5 requested; cell 2 is the first empty one, so
        // cell 2 is selected. With every cell filled the limit stays at the last cell.
        int limit = inputView.getCount() - 1;
        for (int i = 0; i < inputView.getCount(); i++) {
            if (inputView.getCell(i).isEmpty()) {
                limit = i;
                break;
            }
        }
        int selected = Math.max(0, Math.min(index, limit));
        inputView.select(selected);
        keyboardView.setKeys(engine.keys(selected, inputView.getCount()));
    }

    private void onKey(String key) {
        // With no cell selected (-1) the key goes to cell 0.
        int index = Math.max(0, inputView.getSelectedIndex());
        String number = inputView.getNumber();
        boolean wasCompleted = inputView.isCompleted();
        if (KeyboardEngine.KEY_OK.equals(key)) {
            if (wasCompleted) {
                for (OnInputChangedListener l : listeners) l.onCompleted(number, false);
            } else if (messageHandler != null) {
                messageHandler.onMessageError(R.string.keyboard_incomplete);
            }
            return;
        }
        if (KeyboardEngine.KEY_DELETE.equals(key)) {
            // Delete on an empty cell steps back and clears the previous cell; on a filled cell it
            // clears that cell in place.
            if (inputView.getCell(index).isEmpty() && index > 0) index--;
            inputView.setCell(index, "");
            select(index);
        } else {
            inputView.setCell(index, key);
            select(index + 1);
        }
        number = inputView.getNumber();
        boolean completed = inputView.isCompleted();
        for (OnInputChangedListener l : listeners) l.onChanged(number, completed);
        // Compared with the state before the key, so overwriting a character on an already
        // complete plate fires no second onCompleted.
        if (completed && !wasCompleted)
            for (OnInputChangedListener l : listeners) l.onCompleted(number, true);
    }
}
