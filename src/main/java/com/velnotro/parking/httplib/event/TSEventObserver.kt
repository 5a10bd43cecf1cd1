/*
 * Receives events from TSEventBus for the types it registered.
 */
package com.velnotro.parking.httplib.event

interface TSEventObserver {
    fun onEvent(event: TSEvent)
}
