/*
 * An enum value record; only localSelect is mutable, so it can hold selection state.
 */
package com.velnotro.parking.httplib.entity

import com.google.gson.annotations.Expose

data class CommonEnumEntity(
    val enumCode: String, val enumValueCode: String,
    val enumValueName: String, val id: String,
    val type: Int, @Expose var localSelect: Boolean
)
