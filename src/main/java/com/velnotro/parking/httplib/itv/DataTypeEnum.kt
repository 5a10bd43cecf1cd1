package com.velnotro.parking.httplib.itv

/**
 * ITV point data types: value is the wire code T, len the fixed byte length of V (null when an L field carries it).
 */
enum class DataTypeEnum(val value: Int, val len: Int?) {
    BYTE(1, 1),
    BOOL(2, 1),
    SIGNED_BYTE(3, 1),
    SHORT(4, 2),
    SIGNED_SHORT(5, 2),
    INT(6, 4),
    SIGNED_INT(7, 4),
    FLOAT(8, 4),
    VARCHAR(9, null),
    BYTE_ARRAY(10, null);

    companion object {
        @JvmStatic
        fun getDataType(t: Int): DataTypeEnum? = values().find { it.value == t }
    }
}
