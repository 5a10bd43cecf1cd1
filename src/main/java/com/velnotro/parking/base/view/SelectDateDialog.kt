/*
 * Shows a centred, dimmed dialog with three optional choices and a cancel button, attaching to
 * each choice the click listener carried in DialogDateEntity. Construction inflates the layout,
 * binds the listeners, styles the window and calls show(), so creating an instance is enough to
 * display it.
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
import com.velnotro.parking.base.entity.DialogDateEntity

class SelectDateDialog(context: Context, val entity:DialogDateEntity):Dialog(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_selecte_date,null)
        setContentView(view)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        initView(view)

        window?.apply {
            // The screen behind is dimmed to half; the window fills the screen width and wraps its
            // content in height.
            setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Scale_center)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        show()
    }

    private fun initView(view: View?) {
        // A choice whose listener in the entity is null gets no listener here, and an id missing
        // from the layout is skipped by the safe call.
        if (entity.contentClick1!=null&&view!=null){
            view.findViewById<TextView>(R.id.current_time)?.apply {
                setOnClickListener(entity.contentClick1)
            }
        }
        if (entity.contentClick2!=null&&view!=null){
            view.findViewById<TextView>(R.id.drift)?.apply {
                setOnClickListener(entity.contentClick2)
            }
        }
        if (entity.contentClick3!=null&&view!=null){
            view.findViewById<TextView>(R.id.specify_date)?.apply {
                setOnClickListener(entity.contentClick3)
            }
        }
        if (view!=null){
            // Cancel only dismisses the dialog and runs none of the entity's listeners.
            view.findViewById<TextView>(R.id.cancel)?.apply {
                setOnClickListener {
                    dismiss()
                }
            }
        }
    }

}
