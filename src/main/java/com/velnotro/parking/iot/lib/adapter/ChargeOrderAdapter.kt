/*
 * Binds one order per row of item_charge_order_list. convert reads an OrderEntity and fills in the
 * space number, plate colour and plate number, parking and pay times, parking duration, actual and
 * payable amounts and a status label. Most text views are fetched with as? casts, so a view that
 * is missing from the layout or of another type is skipped. getParkingDuration is the only helper;
 * it turns a count of seconds into hour, minute and second units.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.httplib.entity.OrderEntity
import com.velnotro.parking.iot.lib.R
import java.math.BigDecimal

class ChargeOrderAdapter(context: Context) : BaseRvAdapter<OrderEntity>(context) {

    /**
     * Every view type gets the same row layout.
     */
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_charge_order_list
    }

    override fun convert(h: BaseRvHolder?, entity: OrderEntity?, position: Int) {
        // Inside this block, it is the entity, and a null entity binds nothing. A null or blank
        // parking number is shown as "--", and so is a null plate number. A blank plate number is
        // shown as it is.
        entity?.let {
            (h?.getView(R.id.tv_parking_space_num) as? TextView)?.let { space ->
                space.text = "${context.getString(R.string.work_parking_space_number)}: ${
                    if (it.parkingNumber.isNullOrBlank()) "--" else it.parkingNumber
                }"
            }

            // Plate colour codes 1 to 5 map to blue, yellow, green, white and black in that order.
            // Any other code, such as 0, shows "--".
            val colorName = when (it.plateColor) {
                1 -> context.getString(R.string.common_blue)
                2 -> context.getString(R.string.common_yellow)
                3 -> context.getString(R.string.common_green)
                4 -> context.getString(R.string.common_white)
                5 -> context.getString(R.string.common_black)
                else -> "--"
            }

            (h?.getView(R.id.tv_license_color) as? TextView)?.let { color ->
                color.text =
                    "${context.getString(R.string.work_license_color)} :${colorName}"
            }

            (h?.getView(R.id.tv_license_number) as? TextView)?.let { num ->
                num.text = "${context.getString(R.string.work_license_number)}" +
                        " :${if (it.plateNo != null) it.plateNo else "--"}"
            }

            //1.停车时间
            val parkingTime =
                BaseUtil.fromatChange(it.placementTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
            (h?.getView(R.id.tv_parking_time) as? TextView)?.let { time ->
                time.text = "${context.getString(R.string.work_parking_time)} :$parkingTime"
            }

            //2.支付时间
            val payTime =
                BaseUtil.fromatChange(it.tradeTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
            (h?.getView(R.id.tv_pay_time) as? TextView)?.let {
                // Here it is the TextView from the enclosing let, not the order entity.
                it.text = "${context.getString(R.string.work_pay_time)} :$payTime"
            }

            //3.停车时长
            (h?.getView(R.id.tv_parking_duration) as? TextView)?.let { duration ->
                duration.text =
                    "${context.getString(R.string.work_parking_duration)} :${
                        getParkingDuration(
                            context,
                            it.parkingDuration
                        )
                    }"
            }

            //4.实付金额
            val actualCount =
                BigDecimal(it.actualAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toString()
            // The stored amount is divided by 100 and rounded half-up to two places, so 1234 gives
            // "12.34" and 5 gives "0.05". That string fills the placeholder in work_actual_pay.
            val actualPayString = String.format(context.getString(R.string.work_actual_pay), actualCount)

            Log.i("OrderLog", "${actualCount}   ${actualPayString}  ${DensityUtil.sp2px(context, 20f)}")
            // StringDesignUtil receives the full text, the amount substring and a 20sp size
            // converted to pixels, and builds the spannable shown in tv_actual_pay.
            val spannableStringSizeBuilder =
                StringDesignUtil.getSpannableStringSizeBuilder(
                    actualPayString,
                    actualCount,
                    DensityUtil.sp2px(context, 20f)
                )
            h?.getView<TextView>(R.id.tv_actual_pay)?.let { actualPay ->
                actualPay.text =
                    spannableStringSizeBuilder
            }

            //5.应付金额
            val chargeCount =
                BigDecimal(it.payableAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toString()

            // The payable amount uses the same divide-by-100, half-up rounding, but it is shown as
            // plain formatted text.
            h?.getView<TextView>(R.id.tv_should_pay)?.let { shouldPay ->
                shouldPay.text = String.format(
                    context.getString(R.string.work_charge_count),
                    chargeCount
                )
            }

            //订单状态
            (h?.getView(R.id.tv_order_status) as? TextView)?.let { status ->

                status.text = when (it.orderStatus) {
                    // Status codes 3, 5, 6, 7 and 8 have labels. Any other code clears the text.
                    3 -> {
                        context.getString(R.string.work_finished)
                    }

                    5 -> {
                        context.getString(R.string.work_refund_under_review)
                    }
                    6 -> {
                        context.getString(R.string.work_refunding)
                    }
                    7 -> {
                        context.getString(R.string.work_refunded)
                    }
                    8 -> {
                        context.getString(R.string.work_refund_fail)
                    }
                    else -> ""
                }

                // Codes 3 and 7 use the hint colour. Every other code, including the unlabelled
                // ones, uses red. Both branches set a colour, so a recycled view never keeps the
                // previous row's colour.
                if (it.orderStatus == 3 || it.orderStatus == 7) {
                    status.setTextColor(ContextCompat.getColor(context, R.color.color_text_hint))
                } else {
                    status.setTextColor(ContextCompat.getColor(context, R.color.color_text_red))
                }
            }
        }
    }

    /**
     * Splits the seconds into whole hours, leftover minutes and leftover seconds, then appends
     * only the non-zero parts with their unit strings. For example, 3725 gives 1 hour, 2 minutes
     * and 5 seconds, while 3600 gives just 1 hour.
     */
    private fun getParkingDuration(context: Context, originSecond: Int): String {
        val hourDuration = originSecond / 3600
        val minDuration = (originSecond % 3600) / 60
        val secDuration = (originSecond % 60)

        val stringBuilder = StringBuilder()
        if(hourDuration != 0){
            stringBuilder.append("${hourDuration.toString()}${context.getString(R.string.common_hour_unit)}")
        }

        if(minDuration != 0){
            stringBuilder.append("${minDuration.toString()}${context.getString(R.string.common_min_unit)}")
        }

        if(secDuration != 0){
            stringBuilder.append("${secDuration.toString()}${context.getString(R.string.common_sec_unit)}")
        }

        // When all three parts are zero, as with an input of 0, nothing has been appended. In that
        // case "0" with the seconds unit is written so the result is never empty.
        if(hourDuration == 0 && minDuration == 0 && secDuration == 0){
            stringBuilder.append("0${context.getString(R.string.common_sec_unit)}")
        }

        return stringBuilder.toString()
    }

}
