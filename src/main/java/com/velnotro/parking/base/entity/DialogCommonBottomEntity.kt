/*
 * Mutable settings bag for a bottom dialog with a title, two content rows and a cancel row,
 * holding each row's text and click listener, a dismiss listener, cancel flags and per-row color
 * and size, all null, true or -1 until set.
 */
package com.velnotro.parking.base.entity

import android.content.DialogInterface
import android.view.View

class DialogCommonBottomEntity {
    var title: String? = null//标题
    var contentText1: String? = null //描述1
    var contentText2: String? = null//描述2
    var cancel: String? = null//取消
    var contentClick1: View.OnClickListener? = null
    var contentClick2: View.OnClickListener? = null
    var cancelClick: View.OnClickListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true

    /**
     * Color and size for each row start at -1 instead of a real color or size value.
     */
    var titleColor = -1
    var titleSize = -1

    var contentColor1 = -1
    var contentSize1 = -1

    var contentColor2 = -1
    var contentSize2 = -1

    var cancelColor = -1
    var cancelSize = -1

    //用于存储任何你需要用到的信息
    var any: Any? = null
}
