/*
 * Mutable holder for one tab: its label and fragment, plus icons, text colors, text size and a dot
 * flag, each starting from a default.
 */
package com.velnotro.parking.entity

import androidx.fragment.app.Fragment
import com.velnotro.parking.R

class TabItem(name: String, fragment: Fragment) {
    var name: String = name
    var fragment: Fragment = fragment
    var iconNormal: Int = R.mipmap.ic_launcher_round
    var iconSelect: Int = R.mipmap.ic_launcher_round
    var colorNormal: Int = -0x1000000
    var colorSelect: Int = -0x10000
    var textSize: Float = 14.0f
    var showDot: Boolean = false
}
