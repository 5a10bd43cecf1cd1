/*
 * Callback interface that receives a TSUser.
 */
package com.velnotro.parking.httplib.observer

import com.velnotro.parking.httplib.entity.TSUser

interface TSUserObserver {
    fun responseUser(data: TSUser)
}
