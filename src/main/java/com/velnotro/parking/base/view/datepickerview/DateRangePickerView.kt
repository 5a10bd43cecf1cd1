/*
 * Lays out two text fields for a start date and an end date. Tapping a field opens a date-only
 * picker dialog for that side, bounded by the value chosen on the other side. startTime and
 * endTime hold epoch milliseconds and stay -1 until picked. Each pick writes the date as
 * yyyy-MM-dd into its field and calls the range listener with both values, so the listener can
 * receive -1 for the side not yet chosen. Taps less than a second after the previous accepted tap
 * are dropped before onClickView runs.
 */
package com.velnotro.parking.base.view.datepickerview

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.R
import com.velnotro.parking.base.view.pickerview.builder.TimePickerBuilder
import com.velnotro.parking.base.view.pickerview.view.TimePickerView
import com.velnotro.parking.base.view.pickerview.view.WheelView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateRangePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var tvStartTime: TextView? = null
    private var tvEndTime: TextView? = null
    private var startTimePicker: TimePickerView? = null
    private var endTimePicker: TimePickerView? = null
    /**
     * -1 means no start picked yet. The value is publicly readable but written only by the start
     * picker's callback.
     */
    var startTime: Long = -1
        private set
    var endTime: Long = -1
        private set
    private var dateRangeSelectListener: DateRangeSelectListener? = null
    /**
     * Built on first use with the device's default locale, and shared by both pickers' callbacks.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    interface DateRangeSelectListener {
        fun onSelected(startTime: Long, endTime: Long)
    }

    init {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        // Inflated without attaching and then added as the single child of this layout.
        val dialogModuleView = LayoutInflater.from(context).inflate(R.layout.layout_date_range, this, false)
        init(dialogModuleView)
        addView(dialogModuleView)
    }

    //初始化界面UI
    private fun init(view: View) {
        tvStartTime = view.findViewById(R.id.tv_start_time)
        tvEndTime = view.findViewById(R.id.tv_end_time)
        tvStartTime!!.text = context.getString(R.string.common_start_time)
        tvEndTime!!.text = context.getString(R.string.common_end_tine)
        tvStartTime!!.setOnClickListener(this)
        tvEndTime!!.setOnClickListener(this)
    }

    fun setDateRangeSelectListener(dateRangeSelectListener: DateRangeSelectListener?) {
        this.dateRangeSelectListener = dateRangeSelectListener
    }

    /**
     * Shared by both fields, so tapping the end field within 1000 ms of the start field is also
     * ignored.
     */
    var lastClick: Long = 0

    override fun onClick(v: View?) {
        // Debounce. A click at t=5000 sets lastClick, a click at 5800 returns (800 < 1000), and a
        // click at 6100 proceeds and becomes the new lastClick.
        if (System.currentTimeMillis() - lastClick < 1000) {
            Log.i("OnClickLog", "return")
            return
        }
        lastClick = System.currentTimeMillis()
        if (v != null) {
            onClickView(v)
        }
    }

    fun onClickView(v: View) {
        if (v.id == R.id.tv_start_time) { //选择时间--左侧
            // The local startTime is "now" and shadows the property, so the property is reached
            // through this.
            val startTime = System.currentTimeMillis()
            val endTimeCalendar = Calendar.getInstance()
            // The picker's upper bound is the chosen end date, or now if none is chosen. The lower
            // bound is that upper bound minus 94608000000 ms.
            if (this.endTime != -1L) {
                endTimeCalendar.time = Date(this.endTime)
            } else {
                endTimeCalendar.time = Date(startTime)
            }
            val startTimeCalendar = Calendar.getInstance()
            startTimeCalendar.time = Date(endTimeCalendar.time.time - 94608000000L)
            if (startTimeCalendar.time.time > endTimeCalendar.time.time) {
                startTimeCalendar.time = Date(endTimeCalendar.time.time - 94608000000L)
            }
            val selectedDate = Calendar.getInstance()
            // The wheel opens on the previously picked start, or on now when nothing has been
            // picked.
            selectedDate.time = Date(if (this.startTime != -1L) this.startTime else startTime)
            startTimePicker = TimePickerBuilder(context
            ) { date: Date, _: View? ->
                this.startTime = date.time
                tvStartTime!!.text = dateFormat.format(date)
                // Passes this.endTime as it stands, so the value is -1 if no end date has been
                // picked yet.
                if (dateRangeSelectListener != null) dateRangeSelectListener!!.onSelected(this.startTime, this.endTime)
            }
                    .setRangDate(startTimeCalendar, endTimeCalendar)
                    .setDate(selectedDate)
                    .setLabel("", "", "", "", "", "")
                    .setDividerColor(ContextCompat.getColor(context, R.color.transparency))
                    .setTextColorCenter(ContextCompat.getColor(context, R.color.color_text_blue))
                    .setContentTextSize(18)
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLayoutRes(R.layout.dialog_date_picker) { v: View? ->
                        val btnConfirm = v?.findViewById<TextView>(R.id.btn_confirm)
                        val btnCancel = v?.findViewById<TextView>(R.id.btn_cancel)
                        v?.findViewById<TextView>(R.id.tv_title)?.setText(context.getString(R.string.common_select_time))
                        // Month and day wrap around, but year does not, so scrolling stops at the
                        // range's edge years.
                        v?.findViewById<WheelView>(R.id.year)?.setCyclic(false)
                        v?.findViewById<WheelView>(R.id.month)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.day)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.hour)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.min)?.setCyclic(true)
                        btnConfirm?.setOnClickListener {
                            startTimePicker?.returnData()
                            startTimePicker?.dismiss()
                        }
                        btnCancel?.setOnClickListener { startTimePicker?.dismiss() }
                    }
                    .isDialog(true)
                    .build()
            if (startTimePicker != null) {
                startTimePicker!!.show()
            }
        } else if (v.id == R.id.tv_end_time) { //选择时间--右侧
            val endTime = System.currentTimeMillis()
            val startTimeCalendar = Calendar.getInstance()
            // The lower bound is the picked start date, or now minus 94608000000 ms if none has
            // been picked.
            if (this.startTime != -1L) {
                startTimeCalendar.time = Date(this.startTime)
            } else {
                startTimeCalendar.time = Date(endTime - 94608000000L)
            }
            val endTimeCalendar = Calendar.getInstance()
            endTimeCalendar.time = Date(endTime)
            // If a picked start date lies after now, the lower bound falls back to now minus the
            // same offset, which keeps the range non-empty.
            if (startTimeCalendar.time.time > endTimeCalendar.time.time) {
                startTimeCalendar.time = Date(endTimeCalendar.time.time - 94608000000L)
            }
            val selectedDate = Calendar.getInstance()
            // The wheel opens on the previously picked end date, or on now.
            selectedDate.time = Date(if (this.endTime != -1L) this.endTime else endTime)
            endTimePicker = TimePickerBuilder(context
            ) { date: Date, _: View? ->
                this.endTime = date.time
                tvEndTime!!.text = dateFormat.format(date)
                // startTime here is the property, not a local, and it is still -1 if no start date
                // has been picked.
                if (dateRangeSelectListener != null) dateRangeSelectListener!!.onSelected(startTime, this.endTime)
            }
                    .setRangDate(startTimeCalendar, endTimeCalendar)
                    .setDate(selectedDate)
                    .setLabel("", "", "", "", "", "")
                    .setDividerColor(ContextCompat.getColor(context, R.color.transparency))
                    .setTextColorCenter(ContextCompat.getColor(context, R.color.color_text_blue))
                    .setContentTextSize(18)
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLayoutRes(R.layout.dialog_date_picker) { v: View? ->
                        val btnConfirm = v?.findViewById<TextView>(R.id.btn_confirm)
                        val btnCancel = v?.findViewById<TextView>(R.id.btn_cancel)
                        v?.findViewById<TextView>(R.id.tv_title)?.setText(context.getString(R.string.common_select_time))
                        v?.findViewById<WheelView>(R.id.year)?.setCyclic(false)
                        v?.findViewById<WheelView>(R.id.month)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.day)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.hour)?.setCyclic(true)
                        v?.findViewById<WheelView>(R.id.min)?.setCyclic(true)
                        btnConfirm?.setOnClickListener {
                            endTimePicker?.returnData()
                            endTimePicker?.dismiss()
                        }
                        btnCancel?.setOnClickListener { endTimePicker?.dismiss() }
                    }
                    .isDialog(true)
                    .build()
            if (endTimePicker != null) {
                endTimePicker!!.show()
            }
        }
    }
}
