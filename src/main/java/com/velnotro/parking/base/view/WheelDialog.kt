/*
 * Shows a bottom-anchored dialog with a wheel of strings and reports the chosen index to a
 * listener. show copies the list in, then sets the wheel's data and starting position. The wheel's
 * selection callback keeps mPosition current, and the confirm button passes that value to the
 * listener before dismissing. Every dismissal clears the copied list through the dismiss listener
 * set in the constructor, so show must supply the data again each time.
 */
package com.velnotro.parking.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.view.wheel.WheelPicker

class WheelDialog : Dialog, View.OnClickListener {
    var listener: OnItemSelectedListener? = null
    private val dialogView: View
    /**
     * Index handed to the listener on confirm. show seeds it and wheel scrolling overwrites it, so
     * confirming without scrolling returns the index given to show.
     */
    private var mPosition = 0
    private val mList: ArrayList<String> = ArrayList()

    interface OnItemSelectedListener {
        fun onCallback(position: Int)
    }

    constructor(context: Context, listener: OnItemSelectedListener? = null) : super(context) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel, null)
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        this.listener = listener
        initUI()
        // Empties the copy on any dismissal (cancel, confirm, back or outside touch), so a stale
        // list is never kept between shows.
        setOnDismissListener { mList.clear() }
        val window = window
        if (window != null) {
            window.setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Bottom)
            window.setGravity(Gravity.BOTTOM)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // The attributes object is changed in place, so the window spans the screen width and
            // is only as tall as its content.
            window.attributes.width = LinearLayout.LayoutParams.MATCH_PARENT
            window.attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<WheelPicker>(R.id.wp_data).setOnItemSelectedListener { _, _, position -> mPosition = position }
    }

    /**
     * index is not range-checked here and reaches the wheel as given.
     */
    fun show(list: List<String>, index: Int, title: String) {
        super.show()
        mList.clear()
        mList.addAll(list)
        mPosition = index
        findViewById<TextView>(R.id.tv_title).text = title
        // Short lists get five visible rows. Below three items cycling is also turned off, so 2
        // items give 5 rows with no cycling, while 4 items give 5 rows and keep the wheel's
        // current cyclic setting.
        if (mList.size < 5) {
            findViewById<WheelPicker>(R.id.wp_data).visibleItemCount = 5
        }
        if (mList.size < 3) {
            findViewById<WheelPicker>(R.id.wp_data).visibleItemCount = 5
            findViewById<WheelPicker>(R.id.wp_data).isCyclic = false
        }
        findViewById<WheelPicker>(R.id.wp_data).data = mList
        findViewById<WheelPicker>(R.id.wp_data).selectedItemPosition = mPosition
    }

    fun setConfirmText(content: String) {
        findViewById<TextView>(R.id.tv_confirm).text = content
    }

    /**
     * Cancel dismisses without a callback, confirm notifies and then dismisses, and any other view
     * id is ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_cancel) {
            dismiss()
        } else if (id == R.id.tv_confirm) {
            if (listener != null) {
                listener!!.onCallback(mPosition)
            }
            dismiss()
        }
    }
}
