/*
 * General request contract that adds submit and access to the HttpCallback.
 */
package com.velnotro.parking.httplib.https.action

import com.velnotro.parking.httplib.https.callback.HttpCallback

interface IHttpAction : IAction {

    fun submit(): IHttpAction

    fun getCallback(): HttpCallback?
}
