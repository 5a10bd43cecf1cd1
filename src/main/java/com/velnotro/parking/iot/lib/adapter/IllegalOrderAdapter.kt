/*
 * Binds each OrderEntity of the illegal order list through convert, building labels for the
 * parking space, plate colour, plate number and placement time. It shows actualAmount with the
 * number enlarged and payableAmount as plain text, both converted from hundredths to two decimals.
 * orderStatus 3 hides the pay layout and greys the status label; any other status shows the pay
 * layout with red text. Taps on the two pay buttons registered in init reach the adapter's
 * child-click listener.
 */
package com.velnotro.parking.iot.lib.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.httplib.entity.OrderEntity
import com.velnotro.parking.iot.lib.R

import java.math.BigDecimal

class IllegalOrderAdapter :
    BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.item_illegal_order_list) {

    init {
        addChildClickViewIds(
            R.id.btn_pay_by_duration,
            R.id.btn_pay_by_time
        )
    }

    override fun convert(holder: BaseViewHolder, item: OrderEntity) {

        // A null or blank parking number falls back to "--".
        val parkingSpaceNumber =
            context.getString(R.string.work_parking_space_number) + " :" + if (item.parkingNumber.isNullOrBlank()) "--" else item.parkingNumber

        // Uses the same 1 to 5 colour mapping as the evasion list; any other code shows "--".
        val pleateColor = when (item.plateColor) {

            1 -> {
                context.getString(R.string.common_blue)
            }

            2 -> {
                context.getString(R.string.common_yellow)
            }

            3 -> {
                context.getString(R.string.common_green)
            }

            4 -> {
                context.getString(R.string.common_white)
            }
            5 -> {
                context.getString(R.string.common_black)
            }
            else -> {
                "--"
            }

        }

        holder.setText(R.id.tv_parking_space_num, parkingSpaceNumber)
        holder.setText(
            R.id.tv_license_color,
            context.getString(R.string.work_license_color) + " :" + pleateColor
        )
        holder.setText(
            R.id.tv_license_number,
            context.getString(R.string.work_license_number) + " :" + (item.plateNo ?: "--")
        )
        val placementTime = BaseUtil.fromatChange(item.placementTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
        holder.setText(
            R.id.tv_parking_time,
            context.getString(R.string.work_parking_time) + " :" + placementTime
        )

        // Both amounts divide the hundredths value by 100.0 and round half-up to two places, so
        // 1999 becomes 19.99 and 5 becomes 0.05. Both amounts are formatted with the same
        // work_charge_count string.
        val doubleCount = BigDecimal(item.actualAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
        val bigDecimal = doubleCount.toString()

        val amountText =
            String.format(
                context.getString(R.string.work_charge_count),
                bigDecimal
            )

        // Only the numeric substring is enlarged to 20sp in pixels; the rest of the formatted text
        // keeps the view's size.
        holder.setText(R.id.tv_actual_pay, StringDesignUtil.getSpannableStringSizeBuilder(
            amountText,
            bigDecimal,
            DensityUtil.sp2px(context, 20F)
        ))


        val shouldPayDecimal = BigDecimal(item.payableAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
        val bigDecimalShouldPay = shouldPayDecimal.toString()


        holder.setText(
            R.id.tv_should_pay,
            String.format(
                context.getString(
                    R.string.work_charge_count
                ), bigDecimalShouldPay
            )
        )

        // setGone hides the view when its condition is true and shows it otherwise, so status 3
        // hides the pay layout and every other status shows it.
        holder.setGone(R.id.layout_pay, item.orderStatus == 3)

        // Only statuses 0 and 3 have labels. Any other status gets an empty label, which still
        // replaces a recycled row's text.
        val orderStatusText = when (item.orderStatus) {
            0 -> {
                context.getString(R.string.work_working)!!
            }
            // 订单结束
            3 -> {
                context.getString(R.string.work_finished)!!
            }
            else -> {
                ""
            }
        }

        val tvOrderStatus = holder.getView<TextView>(R.id.tv_order_status)
        tvOrderStatus.text = orderStatusText

        // Status 3 uses the hint colour; statuses 0 and unknown codes use red.
        if (item.orderStatus == 3) {
            tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.color_text_hint))
        } else {
            tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.color_text_red))
        }

    }


}
