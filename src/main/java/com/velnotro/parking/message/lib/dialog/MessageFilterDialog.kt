/*
 * Shows a bottom-anchored filter sheet for choosing a message type and a start and end date.
 * Building an instance is enough to display it, because the constructor inflates the layout, binds
 * the views in initView, styles the window and then calls show. The type moves in and out as the
 * numbers 1 to 4, dates go in as epoch milliseconds and come back as picker strings, and the
 * confirm button runs entity.rightClick, where a caller reads these getters.
 */
package com.velnotro.parking.message.lib.dialog

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup

import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.view.pickerview.view.MyTimePickerView
import com.velnotro.parking.message.lib.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MessageFilterDialog(context: Context, var entity: DialogCommonEntity) : Dialog(context, R.style.dialog_NoTitle) {
    /**
     * These are assigned in initView during construction, so they are set before any public method
     * can run.
     */
    private lateinit var rgMessageType: RadioGroup
    private lateinit var startTimeView: MyTimePickerView
    private lateinit var endTimeView: MyTimePickerView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_message_filter, null)
        setContentView(contentView)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        initView(contentView)
        val dialogWindow = window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.Dialog_Anim_Bottom) //添加动画
            dialogWindow.setGravity(Gravity.BOTTOM) //控制dialog在界面中的位置
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) //设置背景变暗
            dialogWindow.setDimAmount(0.8f) //dialog背景变暗程度
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent) //设置window背景色透明
            val lp = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽满屏
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT //设置高满屏
        }
        // show() runs inside init, so the dialog is already visible before the caller can use any
        // setter.
        show()
        // After show, the height is reset to WRAP_CONTENT and written back through the setter, so
        // the sheet spans the full width but is only as tall as its content.
        val p = window!!.attributes //获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = p //设置生效
    }

    private fun initView(contentView: View) {
        val tvReset = contentView.findViewById<View>(R.id.tv_reset)
        val tvSure = contentView.findViewById<View>(R.id.tv_confirm)
        rgMessageType = contentView.findViewById(R.id.rg_message_type)
        startTimeView = contentView.findViewById(R.id.start_time_view)
        endTimeView = contentView.findViewById(R.id.end_time_view)

        startTimeView.setType(booleanArrayOf(true, true, true, false, false, false))
        endTimeView.setType(booleanArrayOf(true, true, true, false, false, false))

        val maxDate: Long = System.currentTimeMillis()
        // 3*365*24*60*60 is 94,608,000, which fits in an Int, and the 1000L widens it to Long:
        // 94,608,000,000 ms, or 1,095 days before now.
        val minDate: Long = maxDate - 3 * 365 * 24 * 60 * 60 * 1000L //3年周期

        val startDate: Calendar = Calendar.getInstance()
        startDate.setTime(Date(minDate))
        val endDate: Calendar = Calendar.getInstance()
        endDate.setTime(Date(maxDate))
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val startTime = formatter.format(minDate) + " 00:00:00"
        val endTime = formatter.format(maxDate) + " 23:59:59"
        Log.i("DateLog", "${startTime} ${endTime}")
        // Both pickers share the same window, from three years ago to now, and each starts on the
        // current moment.
        startTimeView.setRangDate(startDate, endDate)
        endTimeView.setRangDate(startDate, endDate)
        startTimeView.setPicker(Calendar.getInstance())
        endTimeView.setPicker(Calendar.getInstance())

        // Reset clears the type, so messageType then returns null, and puts both pickers back on
        // the current time.
        tvReset.setOnClickListener {
            rgMessageType.clearCheck()
            startTimeView.setPicker(Calendar.getInstance())
            endTimeView.setPicker(Calendar.getInstance())
        }
        tvSure.setOnClickListener(entity.rightClick)

    }

    fun messageType(): Int? {
        // A cleared group has no checked id, so it falls to else and yields null, meaning no type
        // is chosen.
        return when (findViewById<RadioGroup>(R.id.rg_message_type).checkedRadioButtonId) {
            R.id.rb_system -> 1
            R.id.rb_warning -> 2
            R.id.rb_error -> 3
            R.id.rb_work -> 4
            else -> null
        }
    }

    fun setMessageType(type: Int) {
        // This is the inverse of messageType: any value outside 1 to 4, such as 0, clears the
        // selection instead.
        when (type) {
            1 -> findViewById<RadioGroup>(R.id.rg_message_type).check(R.id.rb_system)
            2 -> findViewById<RadioGroup>(R.id.rg_message_type).check(R.id.rb_warning)
            3 -> findViewById<RadioGroup>(R.id.rg_message_type).check(R.id.rb_error)
            4 -> findViewById<RadioGroup>(R.id.rg_message_type).check(R.id.rb_work)
            else -> findViewById<RadioGroup>(R.id.rg_message_type).clearCheck()
        }
    }

    fun setStartTime(start: Long) {
        // The epoch milliseconds are wrapped in a Calendar in the default time zone before they
        // reach the picker.
        startTimeView.setPicker(Calendar.getInstance().also { it.time = Date(start) })
    }

    fun setEndTime(end: Long) {
        endTimeView.setPicker(Calendar.getInstance().also { it.time = Date(end) })
    }

    fun getStartTime(): String {
        return startTimeView.getTime()
    }

    fun getEndTime(): String {
        return endTimeView.getTime()
    }
}
