/*
 * Immutable slice record holding a color, legend text and value.
 */
package com.velnotro.parking.base.view.tableView

class PieDataEntity(
    val color: Int,
    val des: String,
    val value: Float,
)
