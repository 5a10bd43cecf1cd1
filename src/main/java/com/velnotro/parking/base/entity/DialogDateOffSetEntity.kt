/*
 * Holds year, month and day offsets starting at zero, a year-month date pattern and a
 * SelectOffSetDateDialog confirm listener.
 */
package com.velnotro.parking.base.entity

import com.velnotro.parking.base.view.SelectOffSetDateDialog

class DialogDateOffSetEntity {
    var yearOffSet = 0
    var monthOffSet = 0
    var dayOffSet = 0 //偏移日

    var formatStr = "yyyy年MM月"
    var listener: SelectOffSetDateDialog.OnConfirmListener? = null
}
