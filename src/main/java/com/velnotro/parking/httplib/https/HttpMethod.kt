/*
 * A fixed set of seven request method constants, GET through POST_FILE.
 */
package com.velnotro.parking.httplib.https

enum class HttpMethod {
    GET,
    POST,
    POST_FORM,
    PUT,
    PUT_FORM,
    DELETE,
    POST_FILE
}
