/*
 * Tab for the flyco tab layout carrying only a title; both icon getters return 0.
 */
package com.velnotro.parking.iot.lib.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * Text-only tab: no icons.
 */
class TabEntity(val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = 0
    override fun getTabUnselectedIcon(): Int = 0
}
