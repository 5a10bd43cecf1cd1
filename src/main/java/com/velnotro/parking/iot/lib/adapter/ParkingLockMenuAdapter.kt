/*
 * Binds each ButtonEntity's icon and name resources into the item_parking_lock_function layout.
 * The binding matches ParkingLockFunctionAdapter, but goes through BaseQuickAdapter with non-null
 * holders and items.
 */
package com.velnotro.parking.iot.lib.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.ButtonEntity

class ParkingLockMenuAdapter : BaseQuickAdapter<ButtonEntity, BaseViewHolder>(R.layout.item_parking_lock_function) {

    override fun convert(holder: BaseViewHolder, entity: ButtonEntity) {
        holder.getView<ImageView>(R.id.iv_icon).setImageResource(entity.iconRes)
        holder.getView<TextView>(R.id.tv_name).setText(entity.nameRes)
    }
}
