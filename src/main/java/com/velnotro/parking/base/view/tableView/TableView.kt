package com.velnotro.parking.base.view.tableView

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Table of a header row (TableDesAdapter) above value rows (TableValueAdapter). Column widths are
 * given as relative widths, e.g. 92, 58, 65, 72, 72; without them columns share the width equally.
 */
class TableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val desAdapter = TableDesAdapter(context)
    private val valueAdapter = TableValueAdapter(context)
    private val rcvDes = RecyclerView(context)
    private val rcvValue = RecyclerView(context)
    private var desWidths: List<Int>? = null

    init {
        orientation = VERTICAL
        rcvDes.adapter = desAdapter
        rcvValue.adapter = valueAdapter
        for (rcv in listOf(rcvDes, rcvValue)) {
            rcv.isNestedScrollingEnabled = false
            rcv.layoutManager = grid(1, null)
            addView(rcv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setDes(des: List<String>, widths: List<Int>? = null) {
        desWidths = widths
        rcvDes.layoutManager = grid(des.size, widths)
        desAdapter.setColumns(des.size)
        desAdapter.updateList(des)
    }

    /**
     * rows are flattened row by row. Without widths the value columns take the header's widths
     * when the column counts match.
     */
    fun setData(columns: Int, rows: List<List<String>>, widths: List<Int>?) {
        rcvValue.layoutManager = grid(columns, widths ?: desWidths?.takeIf { it.size == columns })
        valueAdapter.setColumns(columns)
        valueAdapter.updateList(rows.flatten())
    }

    /** One Gravity per column; required before value rows are shown. */
    fun setGravityList(gravityList: List<Int>) {
        valueAdapter.setGravityList(gravityList)
    }

    private fun grid(columns: Int, widths: List<Int>?): GridLayoutManager {
        if (widths == null || widths.size != columns) return GridLayoutManager(context, columns.coerceAtLeast(1))
        return GridLayoutManager(context, widths.sum()).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = widths[position % columns]
            }
        }
    }
}
