/*
 * Holds the relative and absolute path of one uploaded file.
 */
package com.velnotro.parking.iot.lib.entity

data class UpLoadFileResultEntity(
    //相对路径
    val photoUrl: String,

    //绝对路径
    val absoluteUrl: String
)
