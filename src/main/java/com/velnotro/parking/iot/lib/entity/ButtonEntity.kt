/*
 * Holds an identifier plus integer name and icon resources for one button.
 */
package com.velnotro.parking.iot.lib.entity

class ButtonEntity (
    /**
     * 标识
     */
    val id: String,

    /**
     * 名称资源
     */
    val nameRes: Int,

    /**
     * 图标资源
     */
    val iconRes: Int

)
