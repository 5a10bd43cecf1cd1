/*
 * Three fixed environments, so a when over them can be exhaustive.
 */
package com.velnotro.parking.httplib.constant

enum class Environment {
    DEVELOP, TEST, RELEASE
}
