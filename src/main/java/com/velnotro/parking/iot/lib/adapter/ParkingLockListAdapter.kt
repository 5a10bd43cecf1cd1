/*
 * Shows each parking lock as a card with labelled fields and four status chips. Each label is
 * prefixed with its string resource and a colon, and a blank space number or a null MAC shows as
 * "--". Each chip's text and selected state come from one integer flag.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.widget.TextView
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.iot.lib.R

class ParkingLockListAdapter(context: Context) : BaseRvAdapter<ParkingLockEntity>(context) {


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_packing_lock_list
    }

    override fun convert(h: BaseRvHolder, entity: ParkingLockEntity, position: Int) {
        h.getView<TextView>(R.id.tv_lot_name).text = "${context.getString(R.string.work_parking_space_number)}: ${if (entity.parkingNumber.isNullOrBlank()) "--" else entity.parkingNumber}"
        h.getView<TextView>(R.id.tv_paring_lock_num).text = "${context.getString(R.string.work_parking_lock_num)}: ${entity.extAddr}"
        h.getView<TextView>(R.id.tv_mac).text = "${context.getString(R.string.work_bt_mac)}: ${entity.bleMac ?: "--"}"
        // The online, leisure and photo chips are selected when their flag is not 1, so an online
        // lock with flag 1 shows unselected "online" text.
        h.getView<TextView>(R.id.tv_online).isSelected = entity.online != 1
        h.getView<TextView>(R.id.tv_online).text =
            context.getString(if (entity.online == 1) R.string.device_online else R.string.device_offline)
        h.getView<TextView>(R.id.tv_car_state).isSelected = entity.leisureFlag != 1
        // leisureFlag 1 shows the full text and any other value shows the empty text.
        h.getView<TextView>(R.id.tv_car_state).text =
            context.getString(if (entity.leisureFlag == 1) R.string.device_full else R.string.device_empty)
        h.getView<TextView>(R.id.tv_record_state).isSelected = entity.photoFlag != 1
        h.getView<TextView>(R.id.tv_record_state).text =
            context.getString(if (entity.photoFlag == 1) R.string.device_recorded else R.string.device_unrecord)
        // The abnormal chip uses different tests: it is selected only at 1, but its text reads
        // normal only at 0, so a value of 2 shows the exception text unselected.
        h.getView<TextView>(R.id.tv_state).isSelected = entity.abnormalFlag == 1
        h.getView<TextView>(R.id.tv_state).text =
            context.getString(if (entity.abnormalFlag == 0) R.string.device_normal else R.string.device_exception)
    }
}
