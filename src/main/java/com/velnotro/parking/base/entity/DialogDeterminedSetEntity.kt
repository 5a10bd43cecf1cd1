/*
 * Holds a time value defaulting to 0, a year-month date pattern and a SelectDeterminedDateDialog
 * confirm listener.
 */
package com.velnotro.parking.base.entity

import com.velnotro.parking.base.view.SelectDeterminedDateDialog

class DialogDeterminedSetEntity {
    var time: Long = 0L //当前时间
    var formatStr = "yyyy年MM月"
    var listener: SelectDeterminedDateDialog.OnConfirmListener? = null
}
