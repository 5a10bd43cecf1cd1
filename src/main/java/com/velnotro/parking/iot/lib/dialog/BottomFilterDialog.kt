/*
 * A bottom sheet of four radio groups (online, parking status, inspection, device status) that
 * turns each selection into a nullable 0/1 filter code. Building the dialog inflates the layout,
 * takes its cancel rules from entity, binds the groups, styles the window and shows it, so callers
 * get a visible sheet back. Callers can preset selections with setValue and read them back with
 * the getters, which use the same codes. Reset clears every group, and confirm hands off to
 * entity's listener.
 */
package com.velnotro.parking.iot.lib.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.iot.lib.R

/**
 * Only entity's cancel flags and rightClick listener are read here.
 */
class BottomFilterDialog constructor(context: Context, var entity: DialogCommonEntity) :
    Dialog(context, R.style.dialog_NoTitle) {

    /**
     * These are assigned by initView during init, so every getter and setValue can use them once
     * the constructor returns.
     */
    private lateinit var rgOnline: RadioGroup
    private lateinit var rgParkingStatus: RadioGroup
    private lateinit var rgInspection: RadioGroup
    private lateinit var rgDeviceStatus: RadioGroup

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_filter, null)
        this.setContentView(view)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        initView(view)
        // These attributes are set before show; the final size is the one set after show below.
        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Dims the screen behind the sheet by 80 percent.
            setDimAmount(0.8f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Constructing the dialog already displays it.
        show()
        // After show, the sheet keeps full width but is only as tall as its content, pinned to the
        // bottom by the gravity above. Reassigning attributes applies the change to the window.
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
    }

    private fun initView(root: View) {
        val tvReset = root.findViewById<View>(R.id.tv_reset)
        val tvConfirm = root.findViewById<View>(R.id.tv_confirm)
        rgOnline = root.findViewById(R.id.rg_online)
        rgParkingStatus = root.findViewById(R.id.rg_parking_status)
        rgInspection = root.findViewById(R.id.rg_inspection)
        rgDeviceStatus = root.findViewById(R.id.rg_device_status)
        // Reset only clears the selections, so every getter then returns null. It neither
        // dismisses the dialog nor notifies anyone.
        tvReset.setOnClickListener {
            rgOnline.clearCheck()
            rgParkingStatus.clearCheck()
            rgInspection.clearCheck()
            rgDeviceStatus.clearCheck()
        }
        // This code neither reads the filters nor dismisses the dialog; entity's listener handles
        // whatever follows confirm.
        tvConfirm.setOnClickListener(entity.rightClick)
    }

    /**
     * Online gives 1 and offline gives 0. With nothing checked, the id is -1 and the result is
     * null.
     */
    fun getOnlineFilter(): Int? {
        return when (rgOnline.checkedRadioButtonId) {
            R.id.tv_online -> 1
            R.id.tv_offline -> 0
            else -> null
        }
    }

    /**
     * Idle gives 0, work gives 1, and no selection gives null.
     */
    fun getParkingFilter(): Int? {
        return when (rgParkingStatus.checkedRadioButtonId) {
            R.id.tv_idle -> 0
            R.id.tv_work -> 1
            else -> null
        }
    }

    fun getInspectionFilter(): Int? {
        return when (rgInspection.checkedRadioButtonId) {
            R.id.tv_recorded -> 1
            R.id.tv_unrecord -> 0
            else -> null
        }
    }

    /**
     * Normal gives 0, malfunction gives 1, and no selection gives null.
     */
    fun getNromalFilter(): Int? {
        return when (rgDeviceStatus.checkedRadioButtonId) {
            R.id.tv_normal -> 0
            R.id.tv_malfunction -> 1
            else -> null
        }
    }

    /**
     * Each argument uses the getters' codes: 0 or 1 checks the matching button, and anything else
     * passes -1, which clears that group. For example, setValue(1, null, 0, 7) checks online,
     * clears parking status, checks unrecorded and clears device status.
     */
    fun setValue(online: Int?, parking: Int?, inspection: Int?, status: Int?) {
        rgOnline.check(
            when (online) {
                1 -> {
                    R.id.tv_online
                }
                0 -> {
                    R.id.tv_offline
                }
                else -> -1
            }
        )
        rgParkingStatus.check(
            when (parking) {
                1 -> {
                    R.id.tv_work
                }
                0 -> {
                    R.id.tv_idle
                }
                else -> -1
            }
        )
        rgInspection.check(
            when (inspection) {
                1 -> {
                    R.id.tv_recorded
                }
                0 -> {
                    R.id.tv_unrecord
                }
                else -> -1
            }
        )
        rgDeviceStatus.check(
            when (status) {
                0 -> {
                    R.id.tv_normal
                }
                1 -> {
                    R.id.tv_malfunction
                }
                else -> -1
            }
        )
    }

}
