/*
 * Common contract for a request: cancelling, status checks, and the URL, code and content taken
 * from its result.
 */
package com.velnotro.parking.httplib.https.action

import com.velnotro.parking.httplib.https.builder.IActionBuilder

interface IAction {

    fun cancel()

    fun isExecuted(): Boolean

    fun isCanceled(): Boolean

    fun getUrl(): String?

    fun getCode(): Int

    fun getContent(): String?

    fun getActionBuilder(): IActionBuilder?
}
