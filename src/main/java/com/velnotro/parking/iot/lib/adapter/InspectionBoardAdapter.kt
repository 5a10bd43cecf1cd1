/*
 * Draws one ranked horizontal bar for each Double percentage. The row position gives the rank
 * number and its badge. The value, scaled against max, sets the width of a filled view drawn over
 * a background view. After sizing the bar, convert measures the value text with a Paint that
 * copies the TextView's typeface and size. The text goes after the bar in blue when it fits in the
 * remaining space, and inside the bar's end in white when it does not.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R

class InspectionBoardAdapter(context: Context) : BaseRvAdapter<Double>(context) {

    // 以最大值计算比例，方便 View 实现图形效果
    private var max = 100

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_inspection_board_data
    }

    /**
     * The rank comes from position, so the order of the list decides the ranking; this adapter
     * does no sorting.
     */
    override fun convert(h: BaseRvHolder?, entity: Double?, position: Int) {
        if (entity == null) {
            return
        }

        val tvValue = h!!.getView<TextView>(R.id.tv_value)
        val tvRanking = h.getView<TextView>(R.id.tv_ranking)
        val viewBg = h.getView<View>(R.id.view_bg)
        val viewValue = h.getView<View>(R.id.view_value)

        tvValue.text = entity.toString() + "%"
        tvRanking.text = (position + 1).toString()
        // Ranks 1, 2 and 3 have their own badges; rank 4 and every later rank share
        // ranking_icon_other.
        when (position + 1) {
            1 -> tvRanking.setBackgroundResource(R.drawable.ranking_icon_first)
            2 -> tvRanking.setBackgroundResource(R.drawable.ranking_icon_second)
            3 -> tvRanking.setBackgroundResource(R.drawable.ranking_icon_third)
            else -> tvRanking.setBackgroundResource(R.drawable.ranking_icon_other)
        }

        // With max at 100, a value of 37.5 gives 0.375; a value above 100 gives a ratio above 1
        // and a bar wider than its background.
        val percent: Double = entity.div(max)

        // The bar width is derived from view_bg's layout-param width, so this relies on view_bg
        // having a fixed pixel width in the layout.
        viewValue.layoutParams.width = (viewBg.layoutParams.width * percent).toInt()

        val paint = Paint()

        paint.apply {
            typeface = tvValue.typeface
            textSize = tvValue.textSize
        }

        // The measured string is the final text, such as "37.5%", so the fit test below compares
        // real pixel widths.
        val textWidth = paint.measureText(tvValue.text.toString())

        Log.i("InspectionBoardLog", "${viewBg.layoutParams.width} ${viewValue.layoutParams.width} $textWidth")

        // Example: a 400px background, a 150px bar and 60px of text leave 250px free, so the text
        // sits after the bar in blue. With a 360px bar only 40px remain, so the text moves inside
        // the bar in white.
        if (viewBg.layoutParams.width - viewValue.layoutParams.width > textWidth) {
            // Each branch sets one constraint and clears the other, because a recycled row may
            // still carry the opposite placement.
            val layoutParams = tvValue.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToEnd = R.id.view_value
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET

            tvValue.layoutParams = layoutParams
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.color_text_blue))
        } else {
            val layoutParams = tvValue.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
            layoutParams.endToEnd = R.id.view_value

            tvValue.layoutParams = layoutParams
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
