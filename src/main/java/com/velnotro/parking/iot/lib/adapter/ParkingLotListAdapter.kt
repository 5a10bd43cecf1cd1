/*
 * Shows each ParkingLotEntity as a row with its name, address and five device counts. Each count
 * is drawn from one shared HTML template: the number on the first line and a localized label in a
 * muted gray on the second. The number is gold when it is above zero and dark gray otherwise.
 */
package com.velnotro.parking.iot.lib.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.iot.lib.R

class ParkingLotListAdapter :
    BaseQuickAdapter<ParkingLotEntity, BaseViewHolder>(R.layout.item_packing_lot_list) {

    /**
     * Takes three arguments in order: the colour for the count, the count itself, and the label.
     * The label's colour is fixed, and its leading 7f alpha dims it.
     */
    private val mFormatText by lazy {
        "<font color='%s'>%d</font><br><font color='#7f252525'>%s</font>"
    }
    /**
     * Used for the number when a count is above zero.
     */
    private val mSelectColorString = "#DEBD6A"
    /**
     * Used for zero or negative counts.
     */
    private val mNormalColorString = "#252525"

    override fun convert(holder: BaseViewHolder, item: ParkingLotEntity) {
        holder.setText(R.id.tv_parking_lot_name, item.parkingName)
        holder.setText(R.id.tv_park_addr, item.detailedAddress)

        Html.fromHtml("")
        val device_unrecord = context.getString(R.string.device_unrecord)
        // Example: notEnteringNum = 3 gives "<font color='#DEBD6A'>3</font><br>" followed by the
        // gray label. With 0, only the colour changes to #252525. The legacy mode turns the <br>
        // into a line break.
        holder.setText(
            R.id.tv_notEntering, Html.fromHtml(
                if (item.notEnteringNum > 0) String.format(
                    mFormatText,
                    mSelectColorString,
                    item.notEnteringNum,
                    device_unrecord
                ) else String.format(
                    mFormatText,
                    mNormalColorString,
                    item.notEnteringNum,
                    device_unrecord
                ),
                Html.FROM_HTML_MODE_LEGACY
            )
        )

        // Same pattern as above, driven by lowPowerNum.
        val work_low_power = context.getString(R.string.work_low_power)
        holder.setText(
            R.id.tv_lowpower, Html.fromHtml(
                if (item.lowPowerNum > 0) String.format(
                    mFormatText,
                    mSelectColorString,
                    item.lowPowerNum,
                    work_low_power
                ) else String.format(
                    mFormatText,
                    mNormalColorString,
                    item.lowPowerNum,
                    work_low_power
                ),
                Html.FROM_HTML_MODE_LEGACY
            )
        )

        // Same pattern as above, driven by offLineNum.
        val device_offline = context.getString(R.string.device_offline)
        holder.setText(
            R.id.tv_offline, Html.fromHtml(
                if (item.offLineNum > 0) String.format(
                    mFormatText,
                    mSelectColorString,
                    item.offLineNum,
                    device_offline
                ) else String.format(
                    mFormatText,
                    mNormalColorString,
                    item.offLineNum,
                    device_offline
                ),
                Html.FROM_HTML_MODE_LEGACY
            )
        )

        // abnormalNum is the count shown under the device_wait_check label.
        val device_wait_check = context.getString(R.string.device_wait_check)
        holder.setText(
            R.id.tv_un_check, Html.fromHtml(
                if (item.abnormalNum > 0) String.format(
                    mFormatText,
                    mSelectColorString,
                    item.abnormalNum,
                    device_wait_check
                ) else String.format(
                    mFormatText,
                    mNormalColorString,
                    item.abnormalNum,
                    device_wait_check
                ),
                Html.FROM_HTML_MODE_LEGACY
            )
        )

        // malfunctionNum is the count shown under the device_exception label.
        val device_exception = context.getString(R.string.device_exception)
        holder.setText(
            R.id.tv_malfunction, Html.fromHtml(
                if (item.malfunctionNum > 0) String.format(
                    mFormatText,
                    mSelectColorString,
                    item.malfunctionNum,
                    device_exception
                ) else String.format(
                    mFormatText,
                    mNormalColorString,
                    item.malfunctionNum,
                    device_exception
                ),
                Html.FROM_HTML_MODE_LEGACY
            )
        )
    }
}
