/*
 * Holds a list of track points, each an immutable data-class value with position, speed, bearing
 * and time.
 */
package com.velnotro.parking.httplib.entity

/**
 * 一次签到的行程轨迹
 */
class WorkTrackEntity {
    /**
     * Defaults to an empty list, so a track with no points reads as empty, not null.
     */
    val trackList: List<TrackListBean> = ArrayList()

    /**
     * As a data class, it gets value equality and copy over all six fields.
     */
    data class TrackListBean(
        val longitude: Double,
        val latitude: Double,
        val location: String,
        val speed: Float,
        val bearing: Float,
        val time: Long
    )
}
