/*
 * Binds InOutRecordEntity rows for a BaseRvAdapter. convert fills the parking space number, an
 * event label for driving in or out, and the reformatted record time, each only when the holder
 * and view are present. A null entity returns early and leaves the row's previous texts as they
 * were.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.widget.TextView

import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.httplib.entity.InOutRecordEntity
import com.velnotro.parking.iot.lib.R

class InOutRecordAdapter(context: Context) : BaseRvAdapter<InOutRecordEntity>(context) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_in_out_record
    }

    override fun convert(h: BaseRvHolder?, entity: InOutRecordEntity?, position: Int) {
        if (entity == null) return

        h?.getView<TextView>(R.id.tv_parking_space_num)?.let {
            it.text = context.getString(R.string.work_parking_space_number) + ": " + if (entity.parkingNumber.isNullOrBlank()) "--" else entity.parkingNumber
        }

        h?.getView<TextView>(R.id.tv_type_text)?.let {

            // inoutType 0 is shown as driving out. Every other value, not only one specific code,
            // is shown as driving in.
            val type = if (entity.inoutType == 0) {
                context.getString(R.string.work_event) + ":" + context.getString(R.string.work_car_drive_out)
            } else {
                context.getString(R.string.work_event) + ":" + context.getString(R.string.work_car_drive_in)
            }

            it.text = type
        }

        // inoutTime is reformatted with the same pair of date patterns that the order adapters
        // use.
        val time = BaseUtil.fromatChange(
            entity.inoutTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        )

        h?.getView<TextView>(R.id.tv_time)?.let {
            it.text = context.getString(R.string.common_time) + ":" + time
        }
    }
}
