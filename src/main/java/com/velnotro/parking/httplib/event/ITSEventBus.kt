/*
 * Contract for an event bus delivering TSEvent objects to observers registered per event type,
 * with init and release hooks.
 */
package com.velnotro.parking.httplib.event

interface ITSEventBus {

    fun post(event: TSEvent)

    fun register(eventType: String, observer: TSEventObserver)

    fun unregister(observer: TSEventObserver)

    fun unregister(eventType: String, observer: TSEventObserver)

    fun unregisterAll()

    fun init()

    fun release()
}
