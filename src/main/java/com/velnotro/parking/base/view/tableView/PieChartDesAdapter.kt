/*
 * Binds a PieDataEntity to a legend row. The card takes the slice color and two texts show the
 * description and the value. Nothing is bound for a null entity.
 */
package com.velnotro.parking.base.view.tableView

import android.content.Context
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.R
import com.velnotro.parking.base.adapter.BaseRvAdapter

class PieChartDesAdapter(context: Context) : BaseRvAdapter<PieDataEntity>(context) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_pie_chart_des
    }

    override fun convert(h: BaseRvHolder?, entity: PieDataEntity?, position: Int) {
        entity?.run {
            h?.getView<CardView>(R.id.cv_color)?.run {
                setCardBackgroundColor(color)
            }
            h?.getView<TextView>(R.id.tv_des)?.run {
                text = des
            }
            h?.getView<TextView>(R.id.tv_value)?.run {
                // The value is not scaled; 12.5f shows as "12.5%".
                text = "$value%"
            }
        }

    }

}
