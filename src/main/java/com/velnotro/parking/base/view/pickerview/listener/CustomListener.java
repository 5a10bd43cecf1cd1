package com.velnotro.parking.base.view.pickerview.listener;

import android.view.View;

/**
 * Receives the inflated custom picker layout so its buttons can be wired up.
 */
public interface CustomListener {
    void customLayout(View v);
}
