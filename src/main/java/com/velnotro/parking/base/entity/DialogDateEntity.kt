/*
 * Holds click listeners for three content entries and a cancel entry, all null by default.
 */
package com.velnotro.parking.base.entity

import android.view.View

class DialogDateEntity {
    var contentClick1: View.OnClickListener? = null
    var contentClick2: View.OnClickListener? = null
    var contentClick3: View.OnClickListener? = null
    var cancelClick: View.OnClickListener? = null
}
