/*
 * Renders each parking-lock entity as a row of a paged list, with load-more support from the base
 * adapter. convert fills in the space number, the plate with an overdraft tag, the battery icon
 * level, the lock icon, the status text and the problem tags. For occupied online locks it also
 * adds a parking-time label built by getParkingDuration. Every view whose visibility varies is set
 * in each branch, or reset first, because recycled holders keep what the previous item showed.
 */
package com.velnotro.parking.iot.lib.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.base.extensions.gone
import com.velnotro.parking.base.extensions.visible
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vodata.getBatteryLevel

/**
 * 地锁列表
 */
class NewParkingLockListAdapter : BaseQuickAdapter<ParkingLockEntity, BaseViewHolder>(R.layout.item_packing_lock_list_v2), LoadMoreModule {
    /**
     * Formats seconds as "HH:MM" and drops the seconds. For example, 3725 gives hour 1, minute 2
     * and "01:02", and hours of ten or more are not padded, so 36000 gives "10:00".
     */
    private fun getParkingDuration(durationSeconds: Int): String {
        var hour = durationSeconds / 3600
        var minute = durationSeconds % 3600 / 60
        val second = durationSeconds % 60
        Log.i("DurationLog", "$hour $minute $second")
        // Anything under one minute, such as 59 seconds, yields an empty string.
        if(hour==0&&minute==0) return ""
        val stringBuilder = StringBuilder()
        if (hour == 0) {
            stringBuilder.append("00:")
        } else if (hour < 10) {
            stringBuilder.append("0$hour")
            stringBuilder.append(":")
        } else {
            stringBuilder.append(hour.toString())
            stringBuilder.append(":")
        }
        if (minute == 0) {
            stringBuilder.append("00")
        } else {
            // Left-pads to two digits: minute 5 becomes "005" and then "05".
            stringBuilder.append(("00$minute").takeLast(2))
        }
        return stringBuilder.toString()
    }
    override fun convert(holder: BaseViewHolder, item: ParkingLockEntity) {
        holder.getView<TextView>(R.id.tv_parking_space_num).text =
            if (item.parkingNumber.isNullOrBlank()) "--" else item.parkingNumber
        // 车牌
        val tvLicenseNumber = holder.getView<TextView>(R.id.tv_license_number)
        val tvOverdraft = holder.getView<TextView>(R.id.tv_overdraft)
        if (item.plateNo.isNullOrBlank()) {
            tvLicenseNumber.text = "-------"
            tvOverdraft.visibility = View.GONE
        } else {
            // The overdraft tag can show only when a plate is present and isFlee is set.
            tvOverdraft.visibility = if (item.isFlee) View.VISIBLE else View.GONE
            tvLicenseNumber.text = item.plateNo
        }
        // 电量
        val ivElectricQuantity = holder.getView<ImageView>(R.id.iv_electric_quantity)
        // Offline locks show battery level 0 whatever charge is reported.
        if (item.isOnline) {
            ivElectricQuantity.setImageLevel(item.getBatteryLevel())
        } else {
            ivElectricQuantity.setImageLevel(0)
        }
        // 车辆状态 在线才能获取正常车辆状态
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        // 停车时长
        val tvDuration = holder.getView<TextView>(R.id.tv_duration)
        // 待检查
        val tvWaitCheck = holder.getView<TextView>(R.id.tv_wait_check)
        // 故障
        val tvFault = holder.getView<TextView>(R.id.tv_fault)
        // 地锁状态
        val ivLockStatus = holder.getView<ImageView>(R.id.iv_lock_status)
        // Duration is hidden up front and made visible only on the occupied online path.
        tvDuration.gone()
        if (!item.isOnline) {
            // 离线
            tvWaitCheck.gone()
            tvFault.gone()
            ivLockStatus.setImageResource(R.mipmap.icon_baffle_plate_offline)
            // 车辆状态
            tvStatus.text = context.getString(R.string.device_offline)
        } else {
            if (item.isAbnormal) {
                tvWaitCheck.visible()
            } else {
                tvWaitCheck.gone()
            }
            if (item.isMalfunction) {
                tvFault.visible()
            } else {
                tvFault.gone()
            }
            tvStatus.visible()
            // Sets the base icon: boardStatus 4 shows the available icon and any other value the
            // raised icon. The occupied branch below may replace it.
            if(item.boardStatus!=4){
                ivLockStatus.setImageResource(R.mipmap.icon_baffle_plate_up)
            }else{
                ivLockStatus.setImageResource(R.mipmap.icon_baffle_plate_available)
            }
            // 在线
            if (item.isLeisureFlag) { // 空闲状态
                tvStatus.text = context.getString(R.string.device_empty)
            } else {
                // 占用状态
                if (item.boardStatus == 4 || item.boardStatus == 0) {
                    ivLockStatus.setImageResource(R.mipmap.icon_baffle_plate_waiting)
                    tvStatus.text = context.getString(R.string.device_parking)
                } else {
                    tvStatus.text =
                        if (item.isUpReason && item.boardStatus == 2) context.getString(R.string.device_manual_up) else context.getString(
                            R.string.device_auto_up
                        )
                }
                tvDuration.visible()
                // 停车时长
                val duration = item.parkingDuration
                // A positive duration is shown with a leading space, so under a minute only the
                // space remains. Zero or a negative value clears the text.
                tvDuration.text = if(duration>0) " ${getParkingDuration(duration)}" else ""
            }
        }
    }
}
