/*
 * Wraps a caller-supplied content view in a PopupWindow whose inflated root also holds a
 * background view that either dims or stays clear behind the content. Builder collects the content
 * view, size, touch flags, transparency and optional in/out animations, and build() passes the
 * Builder itself to the private constructor, which reads it during init and keeps it for later
 * show and dismiss calls. Every showAsDropDown overload funnels into the four-argument one, which
 * plays the in animation and only then tints the background. dismiss plays the out animation and
 * closes the window when it ends, with isDismissing blocking repeat calls until the window has
 * closed.
 */
package com.velnotro.parking.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.PopupWindow
import com.velnotro.parking.base.R
import com.velnotro.parking.base.utils.TextViewUtils

class CommonPopupWindow private constructor(
    context: Context,
    private val builder: Builder
) : PopupWindow() {

    /**
     * Inflated with a null parent, so the layout root's own layout params are not applied; the
     * window size comes from the width and height set below.
     */
    private val root: ViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_common_popup, null) as ViewGroup

    init {
        contentView = root
        // builder.view is lateinit, so one of the view(...) setters must run before build() or
        // this line throws UninitializedPropertyAccessException.
        root.addView(builder.view)
        // A Builder size of 0 (the default) means WRAP_CONTENT; any other value, including
        // MATCH_PARENT (-1), is passed through unchanged.
        width = if (builder.width == 0) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            builder.width
        }
        height = if (builder.height == 0) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            builder.height
        }
        isOutsideTouchable = builder.cancelTouchable
        isFocusable = builder.isFocusable
        isTouchable = builder.isTouchable
        // A fully transparent drawable, so the only colour behind the content is the one
        // vBackground is given.
        setBackgroundDrawable(ColorDrawable(0))
    }

    /**
     * Searches the content view passed to the Builder, not the wrapper root.
     */
    fun getChildView(viewId: Int): View {
        return builder.view.findViewById(viewId)
    }

    /**
     * Declared after the first init block but initialised before the second one, which uses it;
     * Kotlin runs property initialisers and init blocks in source order.
     */
    private var vBackground: View = root.findViewById(R.id.v_background)

    init {
        vBackground.setOnClickListener {
            dismiss()
        }
        // Runs once the window has really closed: clears the guard so the popup can be dismissed
        // again after a later show, and resets the tint so the next show starts clear.
        setOnDismissListener {
            isDismissing = false
            vBackground.setBackgroundColor(Color.parseColor("#00000000"))
        }
    }

    override fun showAsDropDown(anchor: View) {
        showAsDropDown(anchor, 0, 0, 0)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        showAsDropDown(anchor, xoff, yoff, 0)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // The listener is attached on every show and replaces any earlier one, so the background
        // tint waits until the content has finished animating in.
        builder.inAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // #7f000000 is black at roughly half alpha (0x7f of 0xff); isTransparency keeps
                // the background fully clear instead.
                vBackground.setBackgroundColor(
                    Color.parseColor(
                        if (builder.isTransparency) {
                            "#00000000"
                        } else {
                            "#7f000000"
                        }
                    )
                )
                vBackground.startAnimation(TextViewUtils.getAlphaAnimation(0f, 1f, 100))
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        val inAnimation = builder.inAnimation
        // Without an in animation the background is tinted and faded in straight away.
        if (inAnimation != null) {
            builder.view.startAnimation(inAnimation)
        } else {
            vBackground.setBackgroundColor(
                Color.parseColor(if (builder.isTransparency) "#00000000" else "#7f000000")
            )
            vBackground.startAnimation(TextViewUtils.getAlphaAnimation(0f, 1f, 100))
        }
    }

    private var isDismissing = false

    override fun dismiss() {
        // A second call while the out animation is running is ignored; only the dismiss listener
        // clears the flag.
        if (!isDismissing) {
            isDismissing = true
            builder.outAnimation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Calls PopupWindow's dismiss directly; calling this class's dismiss here
                    // would hit the isDismissing guard and return without closing.
                    super@CommonPopupWindow.dismiss()
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
            val outAnimation = builder.outAnimation
            // With no out animation the window closes at once, which fires the dismiss listener
            // and resets the flag.
            if (outAnimation == null) {
                super.dismiss()
                return
            }
            builder.view.startAnimation(outAnimation)
            // The 100 ms background fade runs alongside the content animation, but only the
            // content animation's end closes the window.
            vBackground.startAnimation(TextViewUtils.getAlphaAnimation(1f, 0f, 100))
        }
    }

    /**
     * Each setter returns the Builder through apply so calls can be chained; the content view is
     * the one value that has to be set before build().
     */
    class Builder constructor(var context: Context) {
        internal lateinit var view: View

        fun view(resView: Int) = apply {
            this.view = LayoutInflater.from(context).inflate(resView, null)
        }

        fun view(view: View)  = apply {
            this.view = view
        }

        internal var height: Int = 0
        fun height(height: Int) = apply {
            this.height = height
        }

        internal var width: Int = 0
        fun width(width: Int) = apply {
            this.width = width
        }

        internal var cancelTouchable = true
        fun cancelTouchable(cancelTouchable: Boolean) = apply {
            this.cancelTouchable = cancelTouchable
        }

        internal var isFocusable = true
        fun isFocusable(isFocusable: Boolean) = apply {
            this.isFocusable = isFocusable
        }

        internal var isTouchable = true
        fun isTouchable(isTouchable: Boolean) = apply {
            this.isTouchable = isTouchable
        }

        internal var isTransparency = false
        fun isTransparency(isTransparency: Boolean) = apply {
            this.isTransparency = isTransparency
        }

        private var animationDuration: Long = 300
        fun animationDuration(duration: Long) = apply {
            animationDuration = duration
        }

        internal var inAnimation: Animation? = null
        fun inAnimation(animation: Animation) = apply {
            inAnimation = animation
        }

        internal var outAnimation: Animation? = null
        fun outAnimation(animation: Animation) = apply {
            outAnimation = animation
        }

        fun build(): CommonPopupWindow {
            return CommonPopupWindow(context, this)
        }
    }

}
