/*
 * Lists fault reasons whose selected look comes from each entity's localSelect flag. The selection
 * is therefore held in the data, not in the adapter.
 */
package com.velnotro.parking.iot.lib.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.base.extensions.getSafeItemByPosition
import com.velnotro.parking.base.extensions.notifySafeItemChanged
import com.velnotro.parking.httplib.entity.CommonEnumEntity
import com.velnotro.parking.iot.lib.R
import com.chad.library.adapter.base.BaseQuickAdapter

class DeviceFaultReasonAdapter :
    BaseQuickAdapter<CommonEnumEntity, BaseViewHolder>(R.layout.item_device_fault_reason) {

    override fun convert(holder: BaseViewHolder, item: CommonEnumEntity) {
        val reason = holder.getView<TextView>(R.id.tv_reason)
        reason.text = item.enumValueName
        reason.isSelected = item.localSelect
    }

    fun changedSingleSelected(position: Int) {
        // Toggles only the given item and leaves the others unchanged, so several reasons can be
        // selected at once. If the lookup yields null, nothing changes.
        getSafeItemByPosition(position)?.apply {
            localSelect = !localSelect
            notifySafeItemChanged(position)
        }
    }
}
