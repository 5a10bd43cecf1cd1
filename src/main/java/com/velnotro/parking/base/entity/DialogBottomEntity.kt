/*
 * Mutable holder for two dialog cancel flags, both allowing cancellation by default.
 */
package com.velnotro.parking.base.entity

class DialogBottomEntity {
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true
}
