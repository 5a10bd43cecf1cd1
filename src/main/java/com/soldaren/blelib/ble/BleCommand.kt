/*
 * Declares an empty class in the BLE package, with no members.
 */
package com.soldaren.blelib.ble

class BleCommand
