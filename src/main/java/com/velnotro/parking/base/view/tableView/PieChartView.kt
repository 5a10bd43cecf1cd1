/*
 * Compound view holding a title, an MPAndroidChart pie chart and a RecyclerView legend. setData
 * turns each PieDataEntity into one colored slice and passes the same list to the legend adapter,
 * so slices and legend rows keep the same order. The chart draws no entry labels, values,
 * description or built-in legend, which leaves the RecyclerView as the only legend. setTitle only
 * changes the header text.
 */
package com.velnotro.parking.base.view.tableView

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velnotro.parking.base.R

import java.util.ArrayList

class PieChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var tvTitle: TextView
    private lateinit var pieChart: PieChart
    private lateinit var rcvValueDes: RecyclerView
    private lateinit var pieChartDesAdapter: PieChartDesAdapter

    init {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The layout is inflated without attaching it, so init can fill the lateinit fields before
        // addView makes it a child.
        val mView = LayoutInflater.from(context)
            .inflate(R.layout.layout_pie_chart_view, this, false)
        init(mView)
        addView(mView)
    }

    private fun init(mView: View) {
        tvTitle = mView.findViewById(R.id.tv_title)
        rcvValueDes = mView.findViewById(R.id.rcv_value_des)
        pieChart = mView.findViewById(R.id.pie_chart)
        pieChartDesAdapter = PieChartDesAdapter(context)
        rcvValueDes.adapter = pieChartDesAdapter
        rcvValueDes.layoutManager = LinearLayoutManager(context)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setData(data: List<PieDataEntity>) {
        val pieEntryList = ArrayList<PieEntry>()
        val colorList = ArrayList<Int>()
        // Values are passed as given, and the chart sizes each slice by its share of the total.
        // For example, values 30 and 10 fill three quarters and one quarter of the pie.
        data.forEach {
            pieEntryList.add(PieEntry(it.value, it.des))
            colorList.add(it.color)
        }
        val dataSet = PieDataSet(pieEntryList, "")
        dataSet.colors = colorList
        dataSet.setDrawValues(false)
        val pieData = PieData(dataSet)
        pieData.setDrawValues(false)
        pieChart.setDrawEntryLabels(false)
        pieChart.setDrawRoundedSlices(false)
        // holeRadius is a percentage of the chart radius, so the ring covers the outer third.
        pieChart.holeRadius = 66f
        pieChart.transparentCircleRadius = 0.5f
        pieChart.data = pieData
        pieChart.description = null
        pieChart.legend.isEnabled = false
        pieChart.invalidate()
        pieChartDesAdapter.updateList(data)
    }
}
