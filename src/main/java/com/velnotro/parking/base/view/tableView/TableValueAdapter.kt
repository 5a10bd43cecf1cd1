/*
 * Binds string body cells of a table grid. Among the final `columns` items, the first cell gets a
 * rounded bottom-left background and the last item gets a rounded bottom-right one; every other
 * cell is white. Each cell's gravity comes from gravityList, indexed by its column.
 */
package com.velnotro.parking.base.view.tableView

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.R
import com.velnotro.parking.base.adapter.BaseRvAdapter

import java.util.ArrayList

class TableValueAdapter(context: Context) : BaseRvAdapter<String>(context) {

    /**
     * 左下 右下 圆角背景图
     */
    private var columns = 1
    private val gravityList = ArrayList<Int>()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_table_value
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.getView<TextView>(R.id.text_view)?.run {
            text = entity ?: ""
            when {
                itemCount - position <= columns && itemCount - position == columns -> {
                    setBackgroundResource(R.drawable.shape_for_table_bottom_left)
                }
                itemCount - position <= columns && itemCount - position == 1 -> {
                    setBackgroundResource(R.drawable.shape_for_table_bottom_right)
                }
                else -> {
                    setBackgroundResource(R.color.white)
                }
            }
            // The column is position % columns, so position 7 with 3 columns reads gravityList[1].
            // gravityList must hold at least `columns` entries before binding, or this lookup is
            // out of range.
            gravity = gravityList[position % columns] or Gravity.CENTER_VERTICAL
        }
    }

    fun setColumns(columns: Int) {
        this.columns = columns
        notifyDataSetChanged()
    }

    /**
     * 子控件排列方式
     */
    fun setGravityList(gravityList: List<Int>) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not affect binding.
        this.gravityList.clear()
        this.gravityList.addAll(gravityList)
        notifyDataSetChanged()
    }
}
