/*
 * One page of T rows with the total count, page number and page size.
 */
package com.velnotro.parking.httplib.entity

data class BasePageResponse<T>(
    val total: Int,
    val pageNumber: Int,
    val pageSize: Int,
    val rows: List<T>
)
