/*
 * Shows a centered modal date-time picker with wheels for year, month, day, hour and minute plus a
 * wheel of format strings, and opens itself as soon as it is constructed. initView fills every
 * wheel from entity.time and wires listeners that copy wheel positions into the select fields.
 * Changing year or month calls setDayData to rebuild the day wheel. The format wheel's position
 * decides which of the day, hour and minute wheels are visible, and confirm passes the assembled
 * time in milliseconds and the chosen format string to entity.listener.
 */
package com.velnotro.parking.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.entity.DialogDeterminedSetEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.view.wheel.WheelPicker
import java.text.SimpleDateFormat
import java.util.Calendar

class SelectDeterminedDateDialog(context: Context, val entity: DialogDeterminedSetEntity): Dialog(context) {

    /**
     * Kept as a field because setDayData rebuilds it from the year and month listeners after
     * initView returns.
     */
    var dayWeel :WheelPicker

    /**
     * The year wheel spans currentYear-5 to currentYear+5, so wheel position p means year
     * currentYear+p-5.
     */
    var currentYear = 0

    /**
     * Confirm reads only these fields, never the wheels: month 1..12, day from 1, hour 0..23,
     * minute 0..59.
     */
    var selectYear = 0
    var selectMonth = 0
    var selectDay = 0
    var selectHour = 0
    var selectMin = 0


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_selecte_determined_date, null)
        this.setContentView(view)
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        // Assigned before initView, which writes to dayWeel through setDayData.
        dayWeel = view?.findViewById<WheelPicker>(R.id.wp_date_day)!!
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
        val formatStr:WheelPicker? = win?.findViewById(R.id.wp_formart_str)
        val wpDateYear:WheelPicker? = win?.findViewById(R.id.wp_date_year)
        val wpDateMonth:WheelPicker? = win?.findViewById(R.id.wp_date_month)
        val wpDateHour:WheelPicker? = win?.findViewById(R.id.wp_date_hour)
        val wpDateMin:WheelPicker? = win?.findViewById(R.id.wp_date_min)

        val yearList = ArrayList<String>()
        val monthList = ArrayList<String>()
        val hourList = ArrayList<String>()
        val minList = ArrayList<String>()
        val formatStrList = BaseUtil.getDateFormatStr()


        val calendar= Calendar.getInstance()
        calendar.timeInMillis = entity.time
        currentYear = calendar.get(Calendar.YEAR)
        selectYear = currentYear
        // Calendar.MONTH is zero-based, so March (2) is stored as 3.
        selectMonth = calendar.get(Calendar.MONTH) + 1
        selectDay = calendar.get(Calendar.DAY_OF_MONTH)
        selectHour = calendar.get(Calendar.HOUR_OF_DAY)
        selectMin = calendar.get(Calendar.MINUTE)


        // Eleven labels; for a time in 2024 they run from 2019年 to 2029年, with 2024年 at position
        // 5.
        for (i in currentYear-5..currentYear+5)
            yearList.add("${i}年")
        for (i in 1..12) {
            if(i<10)
                monthList.add("0${i}月")
            else
                monthList.add("${i}月")
        }
        for (i in 0..23){
            if(i<10)
                hourList.add("0${i}时")
            else
                hourList.add("${i}时")
        }
        for (i in 0..59){
            if(i<10)
                minList.add("0${i}分")
            else
                minList.add("${i}分")
        }

        formatStr?.data = formatStrList
        // Positions come in groups of three: 0,3,6 show only year and month, 1,4,7 add the day
        // wheel, and 2,5,8 also add hour and minute; other positions leave visibility as it is.
        formatStr?.setOnItemSelectedListener { picker, data, position ->
            when(position){
                0,3,6->{
                    wpDateHour?.visibility = View.GONE
                    wpDateMin?.visibility = View.GONE
                    dayWeel.visibility = View.GONE
                }
                1,4,7->{
                    wpDateHour?.visibility = View.GONE
                    wpDateMin?.visibility = View.GONE
                    dayWeel.visibility = View.VISIBLE
                }
                2,5,8->{
                    wpDateHour?.visibility = View.VISIBLE
                    wpDateMin?.visibility = View.VISIBLE
                    dayWeel.visibility = View.VISIBLE
                }
            }
        }

        // indexOf gives -1 when entity.formatStr is not in the list.
        formatStr?.selectedItemPosition = formatStrList.indexOf(entity.formatStr)

        wpDateHour?.data = hourList
        // Hour and minute labels start at 0, so each value is its own wheel position.
        wpDateHour?.selectedItemPosition = selectHour
        wpDateMin?.data = minList
        wpDateMin?.selectedItemPosition = selectMin

        wpDateYear?.setData(yearList)

        // the middle entry of the year list is the current year
        wpDateYear?.selectedItemPosition = 5
        wpDateMonth?.data = monthList
        wpDateMonth?.selectedItemPosition = selectMonth - 1

        setDayData(currentYear, calendar.get(Calendar.MONTH)+1)



        win?.findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            dismiss()
        }
        win?.findViewById<TextView>(R.id.confirm)?.setOnClickListener {
            entity.listener?.let {listener->
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // Parts such as 2024-3-5 9:7 are not zero-padded; SimpleDateFormat's numeric
                // fields still parse them. Hour and minute are included even when their wheels are
                // hidden.
                val time = "$selectYear-$selectMonth-$selectDay ${selectHour}:$selectMin"
                listener.onConfirm(simpleDateFormat.parse(time).time, formatStrList[formatStr?.currentItemPosition?:0])
            }
        }

        // With currentYear 2024, position 7 sets selectYear to 2026, and the day wheel is rebuilt
        // for that year and the month currently on the month wheel.
        wpDateYear?.setOnItemSelectedListener { picker, data, position ->
            selectYear = currentYear+position-5
            setDayData(Integer.parseInt(yearList[position].replace("年","")), (wpDateMonth?.selectedItemPosition?:0)+1)
        }
        // The year for the rebuilt day wheel comes from the year wheel's label with 年 removed.
        wpDateMonth?.setOnItemSelectedListener { picker, data, position ->
            selectMonth = position+1
            setDayData(Integer.parseInt(yearList[wpDateYear?.selectedItemPosition?:0].replace("年","")), selectMonth)
        }

        dayWeel.setOnItemSelectedListener { picker, data, position ->
            selectDay = position+1
        }

        wpDateHour?.setOnItemSelectedListener { picker, data, position ->
            selectHour = position
        }
        wpDateMin?.setOnItemSelectedListener { picker, data, position ->
            selectMin = position
        }

    }

    /**
     * Fills the day wheel with one label per day, 1 up to the count BaseUtil.getDaysByYearMonth
     * returns for the year and 1-based month, then reselects selectDay.
     */
    private fun setDayData(year:Int, month:Int){
        val length = BaseUtil.getDaysByYearMonth(year, month)
        val daylist = ArrayList<String>()

        for(i in 1..length){
            daylist.add("${i}日")
        }

        dayWeel.data = daylist

        // Keeps the chosen day across year and month changes; selectDay is not clamped to the new
        // length here.
        dayWeel.selectedItemPosition = selectDay-1


    }



    /**
     * Receives the confirmed time in epoch milliseconds and the format string on the format wheel.
     */
    interface OnConfirmListener {
        fun onConfirm(time: Long, formatStr: String)
    }
}
