/*
 * Receives a request's outcome: either a typed result, or an error code and message.
 */
package com.velnotro.parking.base

interface AMapHttpCallback<T> {

    fun onSuccess(t: T)

    fun onFailure(code: Int, msg: String)
}
