/*
 * Declares the read-side accessors that the download, HTTP and upload builder interfaces all
 * extend.
 */
package com.velnotro.parking.httplib.https.builder

import com.velnotro.parking.httplib.https.api.Api

interface IActionBuilder {
    fun url(): String
    fun heads(): Map<String, String>
    fun params(): Map<String, Any>
    fun tag(): String
    fun api(): Api
}
