/*
 * Shows device-state tabs with counts and keeps exactly one of them selected. mPrePosition holds
 * the selected index and starts at the first row. convert highlights the row that matches it,
 * changeSelectPosition moves it and redraws only the old and new rows, and getSelectItem returns
 * the entity at that index.
 */
package com.velnotro.parking.iot.lib.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.DeviceStateEntity

class ParkDeviceStateAdapter : BaseQuickAdapter<DeviceStateEntity, BaseViewHolder>(R.layout.item_park_device_state) {
    // 默认选中第一项
    var mPrePosition = 0
        private set

    override fun convert(holder: BaseViewHolder, item: DeviceStateEntity) {
        // The position is looked up from the item rather than passed in.
        val position = getItemPosition(item)
        val tvStateName = holder.getView<TextView>(R.id.tv_state_name)
        tvStateName.text = item.name
        tvStateName.isSelected = position == mPrePosition
        val tvDeviceCount = holder.getView<TextView>(R.id.tv_device_count)
        tvDeviceCount.text = item.count.toString()
        // The first row never shows a count.
        tvDeviceCount.visibility = if (position == 0) View.GONE else View.VISIBLE
        tvDeviceCount.isSelected = position == mPrePosition
    }

    fun changeSelectPosition(position: Int) {
        val prePosition = mPrePosition
        // Reselecting the current row does nothing.
        if (position == prePosition) return
        this.mPrePosition = position
        notifyItemChanged(position)
        notifyItemChanged(prePosition)
    }

    fun getSelectItem(): DeviceStateEntity? {
        // Returns null when the index lies outside the data, for example index 0 on an empty list.
        if (mPrePosition < 0 || mPrePosition >= getDefItemCount()) return null
        return getItem(mPrePosition)
    }

}
