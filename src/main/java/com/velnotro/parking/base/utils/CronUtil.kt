/*
 * Builds seven-field cron strings (second, minute, hour, day, month, weekday, year) from an hour,
 * a minute and a weekday selection, and reads the time back out of them. getCronTime makes either
 * a one-time expression with a fixed date or a weekly repeating one. The readers take the minute
 * from field 1 and the hour from field 2.
 */
package com.velnotro.parking.base.utils

import com.velnotro.parking.base.bean.WeekEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

object CronUtil {

    fun getTime(cron : String) : String {
        // The fields must be separated by single spaces, and fields 1 and 2 must be numbers or
        // toInt throws; for example, "0 5 9 ? * 2,4 *" gives "09:05".
        val split = cron.split(" ")
        return if(split.size > 2){
            "${String.format("%02d", split[2].toInt())}:${String.format("%02d", split[1].toInt())}"
        }else{
            "00:00"
        }
    }

    @Throws(ParseException::class)
    fun getCronTime(hour : Int,minute: Int,list: List<WeekEntity>) : String {
        val isAnyWeekSelect = list.any {
            it.isSelect
        }
        if(!isAnyWeekSelect){
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val month = Calendar.getInstance().get(Calendar.MONTH)+1
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            // Compares minutes since midnight; a target equal to or earlier than now moves to the
            // next day, so at 14:30 a target of 09:05 gets tomorrow's date.
            return if((Calendar.getInstance().get(Calendar.HOUR_OF_DAY)*60 + Calendar.getInstance().get(Calendar.MINUTE)) < hour*60 + minute){
                "0 $minute $hour $day $month ? $year"
            }else{
                // 时间已过，顺延到明天
                val selectTime = "$year/$month/$day $hour:$minute:00"
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                val time = sdf.parse(selectTime).time + 24*60*60*1000
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                "0 ${calendar.get(Calendar.MINUTE)} ${calendar.get(Calendar.HOUR_OF_DAY)} ${calendar.get(Calendar.DAY_OF_MONTH)} ${calendar.get(Calendar.MONTH)+1} ? ${calendar.get(Calendar.YEAR)}"
            }
        }else{
            val sb = StringBuilder()
            list.sortedBy {
                it.index
            }.filter {
                it.isSelect
            }.forEach {
                if(sb.isNotEmpty()){
                    sb.append(",")
                }
                sb.append(it.index)
            }
            // Selected indices are sorted and joined with commas; only the exact list 1 to 7 means
            // every day, while indices 2 and 4 give "0 5 9 ? * 2,4 *".
            return if(sb.toString() == "1,2,3,4,5,6,7"){
                "0 $minute $hour"+ " * * ? *"
            }else{
                "0 $minute $hour"+ " ? * $sb *"
            }
        }
    }

    fun cronToHour(cron : String) : Int {
        val split = cron.split(" ")
        return if(split.size > 2){
            split[2].toInt()
        }else{
            0
        }
    }

    fun cronToMinute(cron : String) : Int {
        val split = cron.split(" ")
        return if(split.size > 2){
            split[1].toInt()
        }else{
            0
        }
    }
}
