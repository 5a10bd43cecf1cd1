package com.velnotro.parking.keyboard;

/**
 * Receives the keyboard's notices as string resource ids.
 */
public interface MessageHandler {
    void onMessageTip(int message);

    void onMessageError(int message);
}
