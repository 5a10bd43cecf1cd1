/*
 * Binds each work record to a list row, showing its sign-in and sign-out times and the parking
 * names for each. A missing time is replaced by the localized sign-in or sign-out label followed
 * by ":--", so the row never shows a blank time. A private helper reformats a full timestamp to
 * minute precision.
 */
package com.velnotro.parking.userlib.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import com.velnotro.parking.userlib.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 工作记录
 */
class WorkRecordAdapter : BaseQuickAdapter<WorkRecordEntity, BaseViewHolder> (R.layout.item_work_record) {

    override fun convert(holder: BaseViewHolder, item: WorkRecordEntity) {
        // A null time shows the label with a dash placeholder, while a present time is shown
        // exactly as received.
        if (item.signInTime == null) {
            holder.getView<TextView>(R.id.start_time).text = context.getString(R.string.user_sign_in) + ":--"
        } else {
            holder.getView<TextView>(R.id.start_time).text = item.signInTime
        }
        if (item.signOutTime == null) {
            holder.getView<TextView>(R.id.end_time).text = context.getString(R.string.user_sign_out) + ":--"
        } else {
            holder.getView<TextView>(R.id.end_time).text = item.signOutTime
        }

        // The parking names are assigned as they are, with no placeholder.
        holder.getView<TextView>(R.id.start_position).text = item.signInParkingName
        holder.getView<TextView>(R.id.end_position).text = item.signOutParkingName
    }

    /**
     * Drops the seconds from a timestamp, so a value ending in 08:30:15 comes back ending in
     * 08:30. Input that does not match the pattern makes parse throw a ParseException.
     */
    private fun exChangeTime(time: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = simpleDateFormat.parse(time)
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return timeFormat.format(date)
    }
}
