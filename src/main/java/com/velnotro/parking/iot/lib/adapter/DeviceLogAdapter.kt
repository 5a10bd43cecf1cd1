/*
 * Lists device log history rows, each showing the time, operation type and analysis detail.
 */
package com.velnotro.parking.iot.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.DeviceLogEntity
import com.velnotro.parking.iot.lib.R

class DeviceLogAdapter : BaseQuickAdapter<DeviceLogEntity, BaseViewHolder>(R.layout.item_device_log_history) {


    override fun convert(holder: BaseViewHolder, item: DeviceLogEntity) {
        val currentPosition = getItemPosition(item)
        // Hides the top line on every row except the first, so only position 0 draws it.
        holder.setGone(R.id.top_line,currentPosition != 0)
        holder.setText(R.id.tv_date, item.createTime)
        // The background is set on every bind, so each row starts out white.
        holder.setBackgroundResource(R.id.layout_content, R.color.white)
        holder.setText(R.id.tv_type, item.operationType)
        holder.setText(R.id.tv_detail, item.detailAnalysis)
    }


}
