/*
 * Shows a bottom sheet dialog with an optional title, an optional first action, a second action
 * and a cancel button, each styled from a DialogCommonBottomEntity. The layout is chosen by
 * whether the title is empty. Constructing the dialog then applies the entity's cancel rules and
 * dismiss listener, fills the views and shows the dialog. A size of zero or less, or a color of
 * -1, means the layout's own styling is kept.
 */
package com.velnotro.parking.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.entity.DialogCommonBottomEntity

/**
 *Describe 公共底部弹出Dialog
 */
class CommonBottomDialog(context: Context,entity: DialogCommonBottomEntity) : Dialog(context) {
    var entity: DialogCommonBottomEntity = entity
    /**
     * Property initializers run in declaration order before the init block, so root is already
     * inflated when init calls setContentView and initView. A null or empty title selects the
     * layout without a title.
     */
    private val root: View = if (TextUtils.isEmpty(entity.title)) {
        LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom_no_title, null)
    }else{
        LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null)
    }

    init {
        setContentView(root)
        setCancelable(this.entity.cancelable)
        setCanceledOnTouchOutside(this.entity.canceledOnTouchOutside)
        // The entity's dismiss listener fires on every dismissal, including back press or outside
        // touch when the entity allows those.
        setOnDismissListener(this.entity.dismissListener)
        initView()

        val window = this.window
        if (window != null) {
            window.setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Bottom)
            window.setGravity(Gravity.BOTTOM)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The dialog is shown as soon as it is constructed, so callers get a visible dialog from
        // the constructor.
        show()
    }

    private fun initView() {
        val content1 = root.findViewById<TextView>(R.id.tv_content1)
        val content2 = root.findViewById<TextView>(R.id.tv_content2)
        val cancel = root.findViewById<TextView>(R.id.tv_cancel)

        //title
        if (!TextUtils.isEmpty(entity.title)) {
            val title = root.findViewById<TextView>(R.id.tv_title)
            title.text = entity.title
            if (entity.titleSize>0){
                title.textSize = entity.titleSize.toFloat()
            }
            // -1 is the keep-default marker. As a color int it also equals opaque white, so white
            // cannot be applied through this field.
            if (entity.titleColor!=-1){
                title.setTextColor(entity.titleColor)
            }
        }

        //content1
        if (!TextUtils.isEmpty(entity.contentText1)) {
            content1.visibility = View.VISIBLE
            content1.text = entity.contentText1
            content1.setOnClickListener(entity.contentClick1)
            if (entity.contentSize1>0){
                content1.textSize = entity.contentSize1.toFloat()
            }
            if (entity.contentColor1!=-1){
                content1.setTextColor(entity.contentColor1)
            }
        }else{
            content1.visibility = View.GONE
        }
        //content2
        content2.text = entity.contentText2
        // content2 always stays visible and gets its text and click handler even when its text is
        // empty.
        content2.setOnClickListener(entity.contentClick2)
        if (entity.contentSize2>0){
            content2.textSize = entity.contentSize2.toFloat()
        }
        if (entity.contentColor2!=-1){
            content2.setTextColor(entity.contentColor2)
        }

        //cancel
        if (!TextUtils.isEmpty(entity.cancel)){
            cancel.text = entity.cancel
        }
        cancel.setOnClickListener(entity.cancelClick)
        if (entity.cancelSize>0){
            cancel.textSize = entity.cancelSize.toFloat()
        }
        if (entity.cancelColor!=-1){
            cancel.setTextColor(entity.cancelColor)
        }
    }
}
