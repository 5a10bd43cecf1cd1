/*
 * Binds string header cells of a table grid. Among the final `columns` items, the first cell gets
 * a rounded top-left background and the last item gets a rounded top-right one; every other cell
 * gets a gray background.
 */
package com.velnotro.parking.base.view.tableView

import android.content.Context
import android.widget.TextView

import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.R
import com.velnotro.parking.base.adapter.BaseRvAdapter

class TableDesAdapter(context: Context) : BaseRvAdapter<String>(context) {

    /**
     * 左上 右上 圆角背景图
     */
    private var columns = 1

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_table_des
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.getView<TextView>(R.id.text_view)?.run {
            text = entity ?: ""
            when {
                // With 3 columns and 3 items, position 0 gives 3 = columns (top-left), position 2
                // gives 1 (top-right) and position 1 gives 2 (gray). With 1 column the first
                // branch matches first.
                itemCount - position <= columns && itemCount - position == columns -> {
                    setBackgroundResource(R.drawable.shape_for_table_top_left)
                }
                itemCount - position <= columns && itemCount - position == 1 -> {
                    setBackgroundResource(R.drawable.shape_for_table_top_right)
                }
                else -> {
                    setBackgroundResource(R.color.gray_bg)
                }
            }
        }
    }

    /**
     * Rebinds every cell so the backgrounds follow the new count.
     */
    fun setColumns(columns: Int) {
        this.columns = columns
        notifyDataSetChanged()
    }
}
