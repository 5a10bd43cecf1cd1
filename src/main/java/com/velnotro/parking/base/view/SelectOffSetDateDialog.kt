/*
 * Shows a centered modal dialog for choosing a year, month and day offset plus a format string,
 * and opens itself once constructed. One wheel of values 0 to 100 serves all three units: the
 * radio group sets mode, and the wheel's selections go into the offset that mode names. Each unit
 * keeps its own offset, so switching unit moves the wheel to that unit's stored value. Confirm
 * sends all three offsets and the current format string to entity.listener and closes the dialog.
 */
package com.velnotro.parking.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.entity.DialogDateOffSetEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.view.wheel.WheelPicker

class SelectOffSetDateDialog(context: Context, val entity: DialogDateOffSetEntity): Dialog(context) {

    /**
     * 0:年 1:月 2:日
     */
    var mode = 0
    /**
     * Each offset starts from the entity and equals a wheel position, since the label at position
     * n reads n or +n.
     */
    var yearOffSet = 0
    var monthOffSet = 0
    var dayOffSet = 0
    /**
     * Sent on confirm. It starts from entity.formatStr when the wheel lists it, and changes when
     * the format wheel reports a selection.
     */
    var formatStr = "yyyy年MM月"


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_selecte_date_offset, null)
        this.setContentView(view)
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        initView(view)

        val window: Window? = window
        window?.let {
            it.setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Scale_center)
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(0.5f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        this.show()
    }

    private fun initView(win:View?){
        dayOffSet = entity.dayOffSet
        monthOffSet = entity.monthOffSet
        yearOffSet = entity.yearOffSet
        val wpFormatStr:WheelPicker? = win?.findViewById(R.id.wp_formart_str)
        val formatStrList = BaseUtil.getDateFormatStr()

        wpFormatStr?.data = formatStrList
        val formatIndex = formatStrList.indexOf(entity.formatStr)
        wpFormatStr?.selectedItemPosition = formatIndex
        // getOrNull keeps the default when entity.formatStr is missing from the list and indexOf
        // returns -1.
        formatStrList.getOrNull(formatIndex)?.let { formatStr = it }


        win?.findViewById<RadioGroup>(R.id.date_unit)?.setOnCheckedChangeListener { group, checkedId ->

            if(group.getChildAt(0).isPressed || group.getChildAt(1).isPressed || group.getChildAt(2).isPressed){
                // With yearOffSet 2 and monthOffSet 7, tapping the month button sets mode 1 and
                // moves the wheel from 2 to 7.
                when(checkedId){
                    R.id.year->{
                        mode = 0
                        findViewById<WheelPicker>(R.id.wp_date_offset)?.selectedItemPosition = yearOffSet
                    }
                    R.id.month->{
                        mode = 1
                        findViewById<WheelPicker>(R.id.wp_date_offset)?.selectedItemPosition = monthOffSet
                    }
                    R.id.day->{
                        mode = 2
                        findViewById<WheelPicker>(R.id.wp_date_offset)?.selectedItemPosition = dayOffSet
                    }

                }
            }
        }



        val wheelDate:WheelPicker? = win?.findViewById(R.id.wp_date_offset)
        val dateList = ArrayList<String>()
        for(i in 0..100){
            if(i==0)
                dateList.add("$i")
                else
            dateList.add("+$i")
        }

        wheelDate?.data = dateList
        // mode starts at 0, so the wheel first shows the year offset.
        wheelDate?.selectedItemPosition = yearOffSet


        win?.findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            dismiss()
        }
        win?.findViewById<TextView>(R.id.confirm)?.setOnClickListener {
            entity.listener?.let {listener->
                listener.onConfirm(dayOffSet,monthOffSet,yearOffSet, formatStr)
            }
            dismiss()
        }

        wpFormatStr?.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener{
            override fun onWheelScrolled(offset: Int) {

            }

            override fun onWheelSelected(position: Int) {
                formatStr = formatStrList[position]
            }

            override fun onWheelScrollStateChanged(state: Int) {

            }

        })

        wheelDate?.setOnWheelChangeListener(object: WheelPicker.OnWheelChangeListener{
            override fun onWheelScrolled(offset: Int) {

            }

            override fun onWheelSelected(position: Int) {
                // Only the current unit's offset changes; the other two keep their values.
                when(mode){
                    0->yearOffSet = position
                    1->monthOffSet = position
                    2->dayOffSet = position
                }
            }

            override fun onWheelScrollStateChanged(state: Int) {

            }

        })

    }



    interface OnConfirmListener {
        /**
         * Each offset lies in 0..100, the range of the wheel.
         */
        fun onConfirm(dayOffset: Int, monthOffset: Int, yearOffset: Int, formatStr:String)
    }
}
