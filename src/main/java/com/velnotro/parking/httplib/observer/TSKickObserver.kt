package com.velnotro.parking.httplib.observer

/**
 * Told when the account is kicked out, cancelled or its session cannot be renewed.
 */
abstract class TSKickObserver {
    abstract fun responseKick(message: String?, code: Int)
}
