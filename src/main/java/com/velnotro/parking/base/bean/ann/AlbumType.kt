/*
 * Source-only int annotation that limits tagged parameters and fields to the six album kinds
 * below, with UNKNOWN at -1 and the others counting from 0.
 */
package com.velnotro.parking.base.bean.ann

import androidx.annotation.IntDef

@IntDef(AlbumType.UNKNOWN, AlbumType.ALL, AlbumType.IMAGE, AlbumType.VIDEO, AlbumType.AUDIO, AlbumType.COVER)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class AlbumType {
    companion object {
        const val UNKNOWN = -1
        const val ALL = 0
        const val IMAGE = 1
        const val VIDEO = 2
        const val AUDIO = 3
        const val COVER = 4
    }
}
