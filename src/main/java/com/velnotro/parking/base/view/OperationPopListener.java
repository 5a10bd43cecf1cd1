package com.velnotro.parking.base.view;

/**
 * Button callbacks of the BasePopWindow pops.
 */
public interface OperationPopListener {
    void onCancel();

    void onSure();
}
