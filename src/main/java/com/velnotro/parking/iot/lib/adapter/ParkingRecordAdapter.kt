/*
 * Fills one parking-record row from a DeviceParkingRecordEntity. It shows the plate, its flags,
 * duration and entry time, the amounts converted from hundredths to two decimals, and the vehicle
 * photo.
 */
package com.velnotro.parking.iot.lib.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.DeviceParkingRecordEntity
import com.velnotro.parking.iot.lib.R

class ParkingRecordAdapter :
    BaseQuickAdapter<DeviceParkingRecordEntity, BaseViewHolder>(R.layout.item_parking_record) {

    override fun convert(holder: BaseViewHolder, item: DeviceParkingRecordEntity) {
        // A null plate becomes blank spaces, so the label still has width.
        holder.setText(R.id.tv_license_plate, "车牌号：${item.plateNo ?: "       "}")
        holder.setText(R.id.tv_license_plate_color_content, item.getPlateColorText())
        // Only a flag of exactly 1 shows the tag; any other value hides it.
        holder.setGone(R.id.tv_illegalFlag, item.illegalFlag != 1)
        holder.setGone(R.id.tv_flee, item.fleeFlag != 1)
        holder.setText(R.id.tv_parking_duration, "停车时长：${item.timeDifference ?: ""}")
        holder.setText(R.id.tv_entry_time, "驶入时间：${item.placementTime ?: ""}")
        // Amounts are stored in hundredths. Example: 1250 / 100f prints as "12.50 元".
        holder.setText(
            R.id.tv_actual_payment,
            String.format("%.2f", item.actualAmount / 100f) + " 元"
        )
        val ought = String.format("%.2f", item.payableAmount / 100f)
        holder.getView<TextView>(R.id.tv_ought_pay).apply {
            // OR-ing keeps the view's existing paint flags and adds the strike-through.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            text = "应付：$ought 元"
        }

        val iv_parking = holder.getView<ImageView>(R.id.iv_parking)
        // The placeholder drawable stays in place while the photo loads.
        Glide.with(iv_parking)
            .load(item.photoUrl)
            .placeholder(R.drawable.selector_device_fault_reason)
            .into(iv_parking)
    }
}
