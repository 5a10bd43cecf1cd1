package com.soldaren.blelib

/**
 * One parsed frame; flag 0x80 asks for an ack. data is the payload.
 */
class BlePackage(val cmd: Int, val flag: Int, val data: ByteArray)
