/*
 * Maps picker LocalMedia items to the app's Album type, deriving the album type from the MIME
 * prefix.
 */
package com.velnotro.parking.iot.lib.vodata

import com.luck.picture.lib.entity.LocalMedia
import com.velnotro.parking.base.bean.Album
import com.velnotro.parking.base.bean.ann.AlbumType

/**
 * 媒体数据转为资源
 */
fun LocalMedia.toAlbum(): Album {
    val type = this.toAlbumType()
    // realPath fills both the path and realPath arguments of the Album.
    val path = this.realPath
    val realPath = this.realPath
    val fileName = this.fileName
    val mimeType = this.mimeType
    val width = this.width
    val height = this.height
    return Album(path, type, realPath, width, height, fileName, mimeType)
}

/**
 * 媒体数据的 mimeType 转为资源的 type
 */
fun LocalMedia.toAlbumType(): Int {
    if (this.mimeType.startsWith("image/")) {
        return AlbumType.IMAGE
    }

    if (this.mimeType.startsWith("video/")) {
        return AlbumType.VIDEO
    }

    if (this.mimeType.startsWith("audio/")) {
        return AlbumType.AUDIO
    }

    // MIME types that start with none of image/, video/ or audio/ give 0.
    return 0
}
