/*
 * Builds typed attribute records, each holding a position index, a numeric type code from
 * DataTypeEnum, a value and, for text and byte data, a length. The constructor is private, so
 * instances come from the companion factories, which all pass through newTBAttribute to fill these
 * fields. Byte data is kept as a hex string through Tools and turned back into bytes when read.
 * The typed getters parse the value's text form and return zero when the value is null or does not
 * parse.
 */
package com.velnotro.parking.httplib.itv

class TBAttribute private constructor() {
    // 属性位置
    var i = 0

    // 属性名，VARCHAR 类型时设置
    var n: String? = null

    // 数据类型
    var t: Int? = null

    // 数据值
    var v: Any? = null

    // 数据长度，vachar、byte[]会用到
    var len = 0

    fun setByteArrayV(bytes: ByteArray?) {
        // Stores the hex text form of the bytes so getAsByeArray can decode it; a null argument
        // throws at the !!.
        this.v = Tools.bytesToHexString(bytes!!)
    }

    fun getAsString(): String {
        return if (v != null) v.toString() else ""
    }

    @Deprecated("")
    fun getAsSignedByte(): Byte {
        var ret: Byte = 0
        if (v != null) {
            try {
                // A value whose text does not fit the type, such as "300" for a Byte, throws here
                // and leaves ret at 0.
                ret = v.toString().toByte()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    @Deprecated("")
    val asUnsignedByte: Int
        get() = asSignedInt

    @get:Deprecated("")
    val asSignedShort: Short
        get() {
            var ret: Short = 0
            if (v != null) {
                try {
                    ret = v.toString().toShort()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return ret
        }

    @get:Deprecated("")
    val asUnsignedShort: Int
        get() = asSignedInt

    @get:Deprecated("")
    val asSignedInt: Int
        get() {
            var ret = 0
            if (v != null) {
                try {
                    ret = v.toString().toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return ret
        }

    @get:Deprecated("")
    val asUnsignedInt: Long
        get() {
            var ret = 0L
            if (v != null) {
                try {
                    // Read as a Long so values past Int.MAX_VALUE, such as 4000000000, still
                    // parse.
                    ret = v.toString().toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return ret
        }

    fun getAsFloat(): Float {
        var ret = 0.0f
        if (v != null) {
            try {
                ret = v.toString().toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    fun getAsByeArray(): ByteArray {
        return if (v != null) {
            // Decodes the hex text written by the byte-array factory or by setByteArrayV.
            Tools.hexStringToBytes(v.toString())
        } else {
            ByteArray(0)
        }
    }

    companion object {
        fun newByteArrayAttribute(index: Int, bytes: ByteArray?): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.BYTE_ARRAY, Tools.bytesToHexString(bytes!!)!!)
        }

        fun newByteAttribute(index: Int, s: Short): TBAttribute {
            // BYTE keeps the value as a Short, while SIGNED_BYTE keeps a Byte.
            return newTBAttribute(index, DataTypeEnum.BYTE, s)
        }

        fun newSignedByteAttribute(index: Int, b: Byte): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.SIGNED_BYTE, b)
        }

        fun newShortAttribute(index: Int, shortValue: Int): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.SHORT, shortValue)
        }

        fun newSignedShortAttribute(index: Int, s: Short): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.SIGNED_SHORT, s)
        }

        fun newIntAttribute(index: Int, j: Long): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.INT, j)
        }

        fun newSignedIntAttribute(index: Int, intValue: Int): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.SIGNED_INT, intValue)
        }

        fun newFloatAttribute(index: Int, f: Float): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.FLOAT, f)
        }

        fun newStringAttribute(index: Int, str: String?): TBAttribute {
            return newTBAttribute(index, DataTypeEnum.VARCHAR, str!!)
        }

        fun newBoolAttribute(index: Int, z: Boolean): TBAttribute {
            // Booleans are stored as 1 or 0, so asSignedInt reads them back as those numbers.
            return newTBAttribute(index, DataTypeEnum.BOOL, if (z) 1 else 0)
        }

        private fun newTBAttribute(index: Int, dataTypeEnum: DataTypeEnum, obj: Any): TBAttribute {
            val tbAttribute = TBAttribute()
            tbAttribute.i = index
            tbAttribute.t = dataTypeEnum.value
            // v holds the argument as given, so its runtime type depends on which factory was
            // used.
            tbAttribute.v = obj
            // varchar
            if (dataTypeEnum == DataTypeEnum.VARCHAR) {
                // len counts the string's UTF-16 characters, not its encoded byte size.
                tbAttribute.len = obj.toString().length
                tbAttribute.n = "VARCHAR"
            } else if (dataTypeEnum == DataTypeEnum.BYTE_ARRAY) {
                if (obj is String) {
                    // The byte-array factory passes hex text with two characters per byte, so
                    // "0aff" gives len 2; the ByteArray branch covers a raw array passed in.
                    tbAttribute.len = obj.length / 2
                } else if (obj is ByteArray) {
                    tbAttribute.len = obj.size
                }
            }
            return tbAttribute
        }
    }
}
