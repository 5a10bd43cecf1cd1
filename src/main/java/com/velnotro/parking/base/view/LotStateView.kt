/*
 * Builds a compound label with a number above a text whose dot drawable and colour depend on a
 * state value, all read from XML attributes. init inflates view_lot_state without attaching it,
 * fills both TextViews and then adds the inflated view to this layout, keeping the number view in
 * topText so that setNum can change it afterwards.
 */
package com.velnotro.parking.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velnotro.parking.base.R
import com.velnotro.parking.base.utils.TextViewUtils

class LotStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    var topText:TextView
    init {
        // -1 means no number was given and is shown as "--"; it is also the attribute's default.
        var topTextValue = -1
        var bottomTextValue = ""
        var stateTypeValue = 0
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.LotStateView)
            topTextValue = a.getInt(R.styleable.LotStateView_lot_state_top_text, -1)
            // getString returns null when the attribute is unset, and the label is then left
            // empty.
            bottomTextValue = a.getString(R.styleable.LotStateView_lot_state_bottom_text) ?: ""
            stateTypeValue = a.getInt(R.styleable.LotStateView_lot_state_text_color, 0)
            a.recycle()
        }
        // attachToRoot is false, so the inflated view is filled in first and added by addView at
        // the end of init.
        val view = LayoutInflater.from(context).inflate(R.layout.view_lot_state,this,false)
        topText=view.findViewById(R.id.tv_num)
        if (topTextValue==-1){
            topText.text= "--"
        }else{
            topText.text=topTextValue.toString()
        }
        val bottomTv:TextView=view.findViewById(R.id.tv_type)
        bottomTv.text=bottomTextValue
        // 1 picks the blue drawable with the success colour, 2 the red drawable with the fail
        // colour and 0 the neutral style; any other value keeps the layout's own drawable and
        // colour.
        when (stateTypeValue) {
            1 -> {
                TextViewUtils.setTextViewDrawable(context, bottomTv, R.drawable.shape_state_blue, 0, 0, 0)
                bottomTv.setTextColor(context.resources.getColor(R.color.text_success))
            }
            2 -> {
                TextViewUtils.setTextViewDrawable(context, bottomTv, R.drawable.shape_state_red, 0, 0, 0)
                bottomTv.setTextColor(context.resources.getColor(R.color.text_fail))
            }
            0 -> {
                TextViewUtils.setTextViewDrawable(context, bottomTv, R.drawable.shape_state_normal, 0, 0, 0)
                bottomTv.setTextColor(context.resources.getColor(R.color.color_text_hint))
            }
        }
        addView(view)
    }

    /**
     * Shows num as given, including -1; the "--" placeholder is applied only during construction.
     */
    fun setNum(num:Int){
        topText.text=num.toString()
    }
}
