/*
 * Binds each OrderEntity row of the evasion order list. convert fills the parking space, plate,
 * time, duration and amount texts. It then uses orderStatus to choose which action layouts are
 * shown and which status label and colour appear. The four button ids registered in init send taps
 * to the adapter's child-click listener, which is set elsewhere. getParkingDuration is called only
 * from convert and turns a count of seconds into text. Rows are recycled, so every
 * status-dependent view is set in both branches and never left at a previous row's value.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.util.Log
import android.view.View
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

class EvasionOrderAdapter :
    BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.item_evasion_order_list) {

    /**
     * Registering these ids is what makes taps on the buttons reach an OnItemChildClickListener; a
     * button whose id is left out here produces no child-click callback.
     */
    init {
        addChildClickViewIds(
            R.id.btn_reorder,
            R.id.btn_pay_by_duration,
            R.id.btn_pay_by_time,
            R.id.btn_close
        )
    }


    override fun convert(holder: BaseViewHolder, item: OrderEntity) {

        // A null or blank parking number is shown as "--" instead of an empty value.
        holder.getView<TextView>(R.id.tv_parking_space_num).text =
            context.getString(R.string.work_parking_space_number) + ": " + if (item.parkingNumber.isNullOrBlank()) "--" else item.parkingNumber



        // Plate colour codes 1 to 5 map to blue, yellow, green, white and black. Any other code,
        // including 0, shows "--".
        val plateColor = when (item.plateColor) {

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

        holder.getView<TextView>(R.id.tv_license_color).text =
            context.getString(R.string.work_license_color) + " :" + plateColor

        holder.getView<TextView>(R.id.tv_license_number).text =
            context.getString(R.string.work_license_number) + " :" + (item.plateNo ?: "--")

        // placementTime is reformatted between the two date patterns given, and endTime below goes
        // through the same pair.
        val parkingTime = BaseUtil.fromatChange(
            item.placementTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        )

        holder.getView<TextView>(R.id.tv_parking_time).text =
            context.getString(R.string.work_parking_time) + " :" + parkingTime

        // parkingDuration is treated as whole seconds, so 3725 is rendered as 1 hour, 2 minutes
        // and 5 seconds with the unit strings.
        holder.getView<TextView>(R.id.tv_parking_duration).text =
            context.getString(R.string.work_parking_duration) + " :" + getParkingDuration(
                context,
                item.parkingDuration
            )

        val leaveTime =
            BaseUtil.fromatChange(item.endTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
        holder.getView<TextView>(R.id.tv_leave_time).text =
            context.getString(R.string.work_evasion_time) + " :" + leaveTime

        // Amounts arrive in hundredths, so 1234 becomes 12.34. Half-up rounding is needed because
        // BigDecimal(double) keeps the double's exact binary value, for example 12.339999… for
        // 1234 / 100.0.
        val doubleCount = BigDecimal(item.payableAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
        val bigDecimal = doubleCount.toString()
        val tvShouldPay = holder.getView<TextView>(R.id.tv_should_pay)

        // work_evasion_count must contain one %s placeholder, which receives the two-decimal
        // amount string.
        tvShouldPay.text = String.format(
            context.getString(
                R.string.work_evasion_count
            ), bigDecimal
        )

        // Only status 12 shows the pay layout. The GONE branch is needed because a recycled row
        // may still have it visible.
        val layoutPay = holder.getView<View>(R.id.layout_pay)
        if (item.orderStatus == 12) {
            layoutPay.visibility = View.VISIBLE
        } else {
            layoutPay.visibility = View.GONE
        }

        // Only status 10 shows the close layout, so the pay and close layouts are never visible
        // together.
        val layoutClose = holder.getView<View>(R.id.layout_close)
        if (item.orderStatus == 10) {
            layoutClose.visibility = View.VISIBLE
        } else {
            layoutClose.visibility = View.GONE
        }

        val tvOrderStatus = holder.getView<TextView>(R.id.tv_order_status)
        // Statuses 0, 10, 3, 12 and 13 each get a label. Any other code sets an empty string,
        // which still overwrites a recycled row's text.
        tvOrderStatus.text = when (item.orderStatus) {

            0 -> {
                context.getString(R.string.work_working)
            }

            10 -> {
                context.getString(R.string.work_ask_for_pay)
            }

            3 -> {
                context.getString(R.string.work_payed)
            }
            12 -> {
                context.getString(R.string.work_not_confirm)
            }
            13 -> {
                context.getString(R.string.work_closed)
            }

            else -> {
                ""
            }

        }

        // Statuses 3 and 13 use the hint colour. Every other status, including unknown codes, uses
        // red.
        if (item.orderStatus == 3 || item.orderStatus == 13) {
            tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.color_text_hint))
        } else {
            tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.color_text_red))
        }

        val layoutAskForAmount = holder.getView<View>(R.id.layout_ask_for_amount)
        // The actual-amount block appears only for status 3. It uses actualAmount rather than
        // payableAmount, converted from hundredths in the same way.
        if (item.orderStatus == 3) {
            layoutAskForAmount.visibility = View.VISIBLE

            val tvAskForAmount = holder.getView<TextView>(R.id.tv_ask_for_amount)

            val askForAmountDecimal = BigDecimal(item.actualAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
            val bigDecimalAskForAmount = askForAmountDecimal.toString()
            val amountText = String.format(
                context.getString(
                    R.string.work_ask_for_amount
                ), bigDecimalAskForAmount
            )

            Log.i("OrderLog", "$bigDecimalAskForAmount   $amountText  ${DensityUtil.sp2px(context, 20F)}")

            // The amount substring inside the formatted text is given a size of 20sp converted to
            // pixels, so the number stands out from its label.
            tvAskForAmount.text = StringDesignUtil.getSpannableStringSizeBuilder(
                amountText,
                bigDecimalAskForAmount,
                DensityUtil.sp2px(context, 20F)
            )
        } else {
            layoutAskForAmount.visibility = View.GONE
        }

    }


    /**
     * Splits a count of seconds into hours, minutes and leftover seconds, and appends only the
     * non-zero parts, each followed by its unit. For 3725 this gives 1, 2 and 5; for 3600 only the
     * hour part is appended. Kotlin's / and % truncate toward zero, so -61 gives minute -1 and sec
     * -1.
     */
    private fun getParkingDuration(context: Context, second: Int): String {
        var builder = StringBuilder()

        val hour = second / 3600

        val minute = second % 3600 / 60

        val sec = second % 60

        Log.i("DurationLog", "$hour $minute $sec")

        if (hour != 0) {
            builder.append(hour.toString() + context.getString(R.string.common_hour_unit))
        }

        if (minute != 0) {
            builder.append(minute.toString() + context.getString(R.string.common_min_unit))
        }

        if (sec != 0) {
            builder.append(sec.toString() + context.getString(R.string.common_sec_unit))
        }

        // Without this case a zero duration would produce an empty string.
        if (hour == 0 && minute == 0 && sec == 0) {
            builder.append("0" + context.getString(R.string.common_sec_unit))
        }

        return builder.toString()
    }
}
