/*
 * Binds each ButtonEntity's icon and name resource into an item_parking_lock_function row, for a
 * list passed in at construction. The class is marked deprecated, and ParkingLockMenuAdapter binds
 * the same layout in the same way.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.ButtonEntity

/**
 * 停车设备 功能列表
 */
@Deprecated("2024年05月15日")
class ParkingLockFunctionAdapter(context: Context, data: MutableList<ButtonEntity>) :
    BaseRvAdapter<ButtonEntity>(context, data) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_parking_lock_function
    }

    /**
     * A null holder skips binding, while a null entity fails the non-null assertion.
     */
    override fun convert(h: BaseRvHolder?, entity: ButtonEntity?, position: Int) {
        h?.getView<ImageView>(R.id.iv_icon)?.setImageResource(entity!!.iconRes)
        h?.getView<TextView>(R.id.tv_name)?.setText(entity!!.nameRes)
    }


}
