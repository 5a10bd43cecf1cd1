/*
 * Lists BLE devices, one row per BleDeviceInfo, showing its name, address and signal strength.
 */
package com.velnotro.parking.iot.lib.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.BleDeviceInfo

class ParkDeviceAdapter : BaseQuickAdapter<BleDeviceInfo, BaseViewHolder>(R.layout.item_park_device) {

    override fun convert(holder: BaseViewHolder, entity: BleDeviceInfo) {
        holder.getView<TextView>(R.id.tv_name).text = entity.name
        holder.getView<TextView>(R.id.tv_address).text = entity.address
        // rssi is shown as its plain decimal value.
        holder.getView<TextView>(R.id.tv_rssi).text = entity.rssi.toString()
    }

}
