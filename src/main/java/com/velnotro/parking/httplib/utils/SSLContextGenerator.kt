package com.velnotro.parking.httplib.utils

import javax.net.ssl.SSLContext

object SSLContextGenerator {
    /**
     * TLS context backed by the system trust store.
     */
    fun trustServer(): SSLContext = SSLContext.getInstance("TLS").apply { init(null, null, null) }
}
