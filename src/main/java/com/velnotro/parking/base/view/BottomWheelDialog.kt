/*
 * Shows a bottom-anchored dialog with a title, a wheel of options, and cancel and confirm buttons,
 * all driven by one DialogCommonWheelData. Constructing the dialog builds the views, styles the
 * window and shows it at once. The wheel writes each new selection back into
 * entity.selectedOption, so the confirm handler supplied in the entity reads the chosen position
 * from the same object.
 */
package com.velnotro.parking.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.entity.DialogCommonWheelData
import com.velnotro.parking.base.view.wheel.WheelPicker

/**
 *@Describe: 滚轮底部弹窗
 */
class BottomWheelDialog(
    context: Context,
    var entity: DialogCommonWheelData
) :
    Dialog(context,R.style.dialog_NoTitle) {
    private lateinit var wheelPicker: WheelPicker

    init {
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_wheel_option, null)
        setContentView(root)
        setCancelable(this.entity.cancelable)
        setCanceledOnTouchOutside(this.entity.canceledOnTouchOutside)
        initView(root)

        val window = this.window
        if (window != null) {
            window.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            window.setGravity(Gravity.BOTTOM)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Dims the content behind to 80 percent, darker than CommonBottomDialog's 0.5.
            window.setDimAmount(0.8f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        this.show()
        // After show, the height is switched to WRAP_CONTENT and the attributes are set back on
        // the window so that the change takes effect. The dialog then fits its content at the
        // bottom instead of filling the screen.
        var wl = this.window!!.attributes
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT

        this.window!!.attributes = wl
    }

    private fun initView(root: View) {
        val cancel = root.findViewById<View>(R.id.tv_cancel)
        val confirm = root.findViewById<View>(R.id.tv_confirm)
        root.findViewById<TextView>(R.id.tv_title).text = entity.title

        this.wheelPicker = root.findViewById(R.id.wheel_picker)
        wheelPicker.data = entity.options
        // The starting position comes from the entity, so reopening with the same entity starts at
        // the last option scrolled to.
        wheelPicker.selectedItemPosition = entity.selectedOption
        wheelPicker.setOnItemSelectedListener { _, _, position ->
            entity.selectedOption = position
        }
        // Cancel dismisses the dialog on its own. Confirm only runs entity.rightClick, which must
        // dismiss the dialog itself if it should close.
        cancel.setOnClickListener {
            dismiss()
        }
        confirm.setOnClickListener(this.entity.rightClick)
    }
}
