package com.velnotro.parking.base.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * With all defaults this gives 9 slots, up to 9 picks, images and videos, in 3 columns.
 */
@Parcelize
data class CommonAlbumConfig(
    val maxCount: Int = 9, //最多的空间个数
    val selectMax: Int = 9,//最多多少个
    val selectType: Int = 0, //选择相册  0:图片和视频 1:只有图片 2:只有视频
    val showUpLoading: Boolean = true, //是否显示更新图标
    val spanCount: Int = 3,//几列展示
    val defaultAlbum: List<Album>? = null //显示的相册
) :Parcelable
