/*
 * Draws a vertical strip of the letters A to Z plus # and reports which one the finger is over.
 * Touch handling maps the y position to an index in the shared letter array, stores it in
 * selectIndex, notifies the OnIndexChangedListener and redraws. onDraw highlights that index with
 * the pressed colours and background only while eventActionState is true. onItemScrollUpdateText
 * moves the selection the other way, from a letter back to an index, without calling the listener.
 * Colours, sizes and corner radius are read from XML attributes in init, each with a fallback when
 * that attribute is absent.
 */
package com.velnotro.parking.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.velnotro.parking.base.R

class LetterNavigationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var selectIndex: Int = 0//当前选中Item索引值
    private var paint: Paint = Paint()

    private var unSelectTextColor: Int = 0//默认文字颜色
    private var selectTextColor: Int = 0//按下选中文字颜色
    private var downTextColor: Int = 0//未选中文字颜色
    private var selectTextSize: Float = 0f//选中文字大小
    private var unSelectTextSize: Float = 0f//未选中文字大小
    private var bgColor: Int = 0//背景颜色
    private var bgAngle: Int = 0//背景圆角
    private var bgPaint: Paint = Paint()

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; it switches onDraw
     * between the pressed look and the idle look.
     */
    private var eventActionState = false

    private var mClickListener: OnIndexChangedListener? = null

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.LetterNavigationView)
            unSelectTextColor =
                array.getColor(
                    R.styleable.LetterNavigationView_lUnSelectTextColor,
                    Color.parseColor("#333333")
                )
            selectTextColor =
                array.getColor(
                    R.styleable.LetterNavigationView_lSelectTextColor,
                    Color.parseColor("#4c88ff")
                )
            downTextColor = array.getColor(
                R.styleable.LetterNavigationView_lDownTextColor,
                Color.WHITE
            )
            selectTextSize = array.getDimension(
                R.styleable.LetterNavigationView_lSelectTextSize,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13f,
                    resources.displayMetrics
                )
            )
            unSelectTextSize = array.getDimension(
                R.styleable.LetterNavigationView_lUnSelectTextSize,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    11f,
                    resources.displayMetrics
                )
            )
            bgColor =
                array.getColor(
                    R.styleable.LetterNavigationView_lBackgroundColor,
                    Color.parseColor("#d7d7d7")
                )
            bgAngle = array.getInt(R.styleable.LetterNavigationView_lBackGroundAngle, 60)
            array.recycle()

        }

        // Replaces the plain Paint from the field initialiser with a TextPaint.
        paint = TextPaint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.LEFT

        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While pressed the strip uses bgColor; at rest it repaints the view's own background
        // colour if that is a ColorDrawable, and otherwise paints colour 0.
        if (eventActionState) {
            bgPaint.color = bgColor
        } else {
            bgPaint.color = 0
            if (background is ColorDrawable) {
                bgPaint.color = (background as ColorDrawable).color
            }

        }
        // bgAngle is used directly as the corner radius in pixels, for both x and y.
        canvas.drawRoundRect(
            RectF(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            ), bgAngle.toFloat(), bgAngle.toFloat(), bgPaint
        );
        // Integer division: a 540 px tall view with 27 entries gives 20 px rows, and any remainder
        // is left empty at the bottom.
        val averageItemHeight = this.height / list.size
        list.forEachIndexed { index, s ->
            if (eventActionState) {
                if (index == selectIndex) {
                    paint.color = selectTextColor
                    paint.textSize = selectTextSize
                } else {
                    paint.color = downTextColor
                    paint.textSize = unSelectTextSize
                }
            } else {
                paint.color = unSelectTextColor
                paint.textSize = unSelectTextSize
            }

            // Every entry is positioned using the width of "A", so all letters share the same left
            // edge.
            val x = (this.width - paint.measureText("A")) / 2
            // Each baseline sits at the bottom of its row: with 20 px rows, index 0 is drawn at
            // y=20 and index 2 at y=60.
            val y = (averageItemHeight * index + averageItemHeight).toFloat()
            canvas.drawText(s, x, y, paint)
            // reset also clears antialiasing, so it is turned back on here; colour and size are
            // set again for each letter at the top of the loop.
            paint.reset()
            paint.isAntiAlias = true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                eventActionState = true
                // Maps touch y to a row: on a 540 px view, y=130 gives 130/540*27 = 6.5, truncated
                // to index 6 ("G"). Indices outside the array are ignored and the selection keeps
                // its last value.
                val mIndex = (event.y / this.height * list.size).toInt()
                if (mIndex>=0&&mIndex<list.size) {
                    // Fires on every DOWN and MOVE that lands on a letter, even when the index has
                    // not changed.
                    mClickListener?.onSideBarScrollUpdateItem(list[mIndex])
                    selectIndex = mIndex
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                eventActionState = false
                invalidate()
            }
        }

        // Always consumes the event, so MOVE and UP keep arriving after DOWN.
        return true
    }

    fun setIndexChangedListener(listener: OnIndexChangedListener?) {
        this.mClickListener = listener
    }

    interface OnIndexChangedListener {
        /**
         * 字母列表滚动回调
         */
        fun onSideBarScrollUpdateItem(word: String)
    }

    /**
     *根据item滚动字母条目
     */
    fun onItemScrollUpdateText(word: String) {
        // Redraws only when the matching letter is not already selected; a word that is not in the
        // array changes nothing, and the listener is never called.
        list.forEachIndexed { index, s ->
            if (s == word && selectIndex != index) {
                selectIndex = index
                invalidate()
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; its 27 entries set both the row height in onDraw and the
         * touch-to-index mapping.
         */
        private val list =
            arrayOf(
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
                "W", "X", "Y", "Z", "#"
            )
    }
}
