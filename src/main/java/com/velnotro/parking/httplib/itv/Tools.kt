/*
 * Converts between byte arrays and hex strings, UTF-8 text and big-endian numbers for ITV packets.
 * The readers take an offset into the array and throw if too few bytes follow it.
 */
package com.velnotro.parking.httplib.itv

/**
 * Byte helpers for ITV packets. Multi-byte numbers are big-endian.
 */
object Tools {
    /**
     * Returns null for an empty array, while binaryToHexString returns "".
     */
    fun bytesToHexString(bytes: ByteArray): String? =
        if (bytes.isEmpty()) null else binaryToHexString(bytes)

    fun binaryToHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

    /**
     * Each pair of characters becomes one byte. An odd trailing character is ignored, and a
     * non-hex character throws NumberFormatException.
     */
    fun hexStringToBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * Masking with 0xFF turns a signed byte such as -1 into 255.
     */
    fun byte2Int1(bytes: ByteArray, offset: Int): Int = bytes[offset].toInt() and 0xFF

    fun signedByte2Int1(bytes: ByteArray, offset: Int): Int = bytes[offset].toInt()

    /**
     * Big-endian: bytes 0x01 0x02 give 258.
     */
    fun byte2Int2(bytes: ByteArray, offset: Int): Int = (byte2Int1(bytes, offset) shl 8) or byte2Int1(bytes, offset + 1)

    /**
     * Sign comes from the high bit: 0xFF 0xFE gives 65534, which toShort makes -2.
     */
    fun signedByte2Int2(bytes: ByteArray, offset: Int): Int = byte2Int2(bytes, offset).toShort().toInt()

    /**
     * toInt keeps the low 32 bits, so 0xFFFFFFFF becomes -1 here, while getUnsignedIntt gives
     * 4294967295.
     */
    fun bytes2Int21(bytes: ByteArray, offset: Int): Int = getUnsignedIntt(bytes, offset).toInt()

    /**
     * Builds a Long so four bytes with the top bit set stay positive.
     */
    fun getUnsignedIntt(bytes: ByteArray, offset: Int): Long =
        (0 until 4).fold(0L) { acc, i -> (acc shl 8) or byte2Int1(bytes, offset + i).toLong() }

    /**
     * Reads four big-endian bytes as IEEE-754 bits: 0x3F 0x80 0x00 0x00 gives 1.0f.
     */
    fun byte2float(bytes: ByteArray, offset: Int): Float = Float.fromBits(bytes2Int21(bytes, offset))

    fun bytesToString(bytes: ByteArray): String = String(bytes, Charsets.UTF_8)

    fun stringToByte(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)

    /**
     * Writes the low byteCount bytes, most significant first. For example, 258 with count 2 gives
     * 0x01 0x02, and higher bytes are dropped.
     */
    fun itob(value: Long, byteCount: Int): ByteArray =
        ByteArray(byteCount) { (value shr (8 * (byteCount - 1 - it))).toByte() }

    fun float2byte(value: Float): ByteArray = itob(value.toBits().toLong(), 4)

    fun concat(first: ByteArray, second: ByteArray): ByteArray = first + second
}
