/*
 * Lists device control entries by name and keeps one selected position, where -1 means none.
 * changeSelected moves the selection and redraws only the affected rows, and getSelectedItem reads
 * it back.
 */
package com.velnotro.parking.iot.lib.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.DeviceControlEntity

class DeviceControlAdapter :
    BaseQuickAdapter<DeviceControlEntity, BaseViewHolder>(R.layout.item_device_control) {

    var mSelectedPosition = -1
        private set

    override fun convert(holder: BaseViewHolder, entity: DeviceControlEntity) {
        // The position is looked up from the entity, so the selection check compares data
        // positions.
        val currentPosition = getItemPosition(entity)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = entity.name
        tvName.isSelected = currentPosition == mSelectedPosition
    }

    fun changeSelected(position: Int) {
        // Choosing the already selected row keeps it selected; there is no way to toggle it off
        // here.
        if (position == mSelectedPosition) {
            return
        }

        val lastPosition = mSelectedPosition
        mSelectedPosition = position
        // Both the new row and the old row are redrawn, so the old one loses its selected look. On
        // the first selection the old value is -1, which is skipped.
        notifySafeItemChanged(position)
        notifySafeItemChanged(lastPosition)
    }

    private fun notifySafeItemChanged(position: Int) {
        // Accepts 0 up to but not including defItemCount, so -1 never triggers a redraw.
        if (isSafePosition(position)) {
            notifyItemChanged(position)
        }
    }

    private fun isSafePosition(position: Int): Boolean {
        return position in 0 until getDefItemCount()
    }

    fun getSelectedItem(): DeviceControlEntity? {
        // Returns null when nothing is selected or when the stored position is beyond the current
        // data size.
        return if (isSafePosition(mSelectedPosition)) {
            getItem(mSelectedPosition)
        } else {
            null
        }
    }

}
