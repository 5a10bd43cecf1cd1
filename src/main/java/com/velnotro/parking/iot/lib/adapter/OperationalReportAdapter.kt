/*
 * Binds each ButtonEntity's icon and string resource into an item_operational_report row, using
 * one layout for every view type.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.ButtonEntity

class OperationalReportAdapter(context: Context) : BaseRvAdapter<ButtonEntity>(context) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_operational_report
    }

    /**
     * A null holder skips binding, while a null entity fails the non-null assertion and throws.
     */
    override fun convert(h: BaseRvHolder?, entity: ButtonEntity?, position: Int) {
        h?.getView<ImageView>(R.id.iv_icon)?.setImageResource(entity!!.iconRes)
        h?.getView<TextView>(R.id.tv_name)?.setText(entity!!.nameRes)
    }

}
