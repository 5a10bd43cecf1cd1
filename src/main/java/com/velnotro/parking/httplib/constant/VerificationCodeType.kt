/*
 * Declared order differs from type: CHANGE_PASSWORD has ordinal 0 but type 2.
 */
package com.velnotro.parking.httplib.constant

enum class VerificationCodeType(val type: Int) {
    CHANGE_PASSWORD(2),
    FORGET_PASSWORD(0),
    MODIFY_ACCOUNT(1)
}
