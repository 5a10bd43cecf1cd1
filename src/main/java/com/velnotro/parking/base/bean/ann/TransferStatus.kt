/*
 * Source-only int annotation that limits tagged parameters and fields to the five transfer states
 * below; UNKNOWN is 0 here, not -1 as for album kinds.
 */
package com.velnotro.parking.base.bean.ann

import androidx.annotation.IntDef

@IntDef(
    TransferStatus.UNKNOWN,
    TransferStatus.START,
    TransferStatus.RW,
    TransferStatus.SUCCESS,
    TransferStatus.FAILED
)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class TransferStatus {
    companion object {
        const val UNKNOWN = 0
        const val START = 1
        const val RW = 2
        const val SUCCESS = 3
        const val FAILED = 4
    }
}
