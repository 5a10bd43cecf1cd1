/*
 * Annotation for parameters and fields, kept only in source; FAULT_REPORT is its one constant.
 */
package com.velnotro.parking.httplib.entity

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class CommonEnumCode {
    companion object {
        const val FAULT_REPORT = "FAULT_REPORT"
    }
}
