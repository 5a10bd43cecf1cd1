/*
 * Six-box SMS code view in which one EditText holds the typed code and six TextViews mirror its
 * characters. The box at the next input position gets the accent border. Tapping the resend link
 * only calls the send listener, so the caller starts the countdown with startCount. The timer
 * re-enables the link after 60 seconds, and finishCount ends it early. Reaching six characters
 * calls the completion callback.
 */
package com.velnotro.parking.base.view.code

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.R

/**
 * Six-digit SMS code entry with a resend link that counts down 60 s after each send.
 */
class CustomSmsCode @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val input: EditText
    private val tvResend: TextView
    private val boxes = ArrayList<TextView>()
    private var timer: CountDownTimer? = null
    private var onSendSmsCode: (() -> Unit)? = null
    private var onComplete: (() -> Unit)? = null
    /**
     * Colours are resolved once at construction and reused for every redraw.
     */
    private val accent = ContextCompat.getColor(context, R.color.views_accent)
    private val normal = ContextCompat.getColor(context, R.color.views_line)
    private val hint = ContextCompat.getColor(context, R.color.views_text_hint)

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_sms_code, this, true)
        input = findViewById(R.id.sms_code_input)
        tvResend = findViewById(R.id.sms_code_resend)
        val container = findViewById<LinearLayout>(R.id.sms_code_boxes)
        // This is 8 dp in pixels; the first box gets no leading margin.
        val gap = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until CODE_LENGTH) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 20f
            box.setTextColor(ContextCompat.getColor(context, R.color.views_text))
            // Zero width with weight 1 splits the row equally among the six boxes.
            container.addView(box, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                if (i > 0) marginStart = gap
            })
            boxes.add(box)
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showCode()
                // This fires on every edit that leaves exactly six characters, so deleting and
                // retyping the last digit calls it again.
                if (s?.length == CODE_LENGTH) onComplete?.invoke()
            }
        })
        tvResend.setOnClickListener { onSendSmsCode?.invoke() }
        // Draws the empty boxes and puts the link in its enabled resend state before any listener
        // is set.
        showCode()
        finishCount(false)
    }

    private fun showCode() {
        val code = input.text.toString()
        boxes.forEachIndexed { i, box ->
            box.text = if (i < code.length) code[i].toString() else ""
            box.background = GradientDrawable().apply {
                cornerRadius = 4 * resources.displayMetrics.density
                // The stroke is 1 dp, at least one pixel. The accented box is the next one to
                // fill, clamped to the last: with 3 digits it is index 3, with 6 or more it is
                // index 5.
                setStroke((resources.displayMetrics.density).toInt().coerceAtLeast(1),
                    if (i == code.length.coerceAtMost(CODE_LENGTH - 1)) accent else normal)
            }
        }
    }

    /** Starts the 60 s wait before the code can be sent again. */
    fun startCount() {
        // Cancelling first stops two timers from updating the link when startCount is called
        // twice.
        timer?.cancel()
        tvResend.isEnabled = false
        tvResend.setTextColor(hint)
        timer = object : CountDownTimer(COUNT_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounding up shows 60 on the first tick and never 0; for example, 59001 ms shows
                // 60 and 1000 ms shows 1.
                tvResend.text = context.getString(R.string.sms_code_countdown, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                finishCount(false)
            }
        }.start()
    }

    /** Stops the countdown and allows a resend; clearCode also empties the entered digits. */
    fun finishCount(clearCode: Boolean) {
        timer?.cancel()
        timer = null
        tvResend.isEnabled = true
        tvResend.setTextColor(accent)
        tvResend.text = context.getString(R.string.sms_code_resend)
        // Setting the text fires the watcher, so the boxes are redrawn empty.
        if (clearCode) input.setText("")
    }

    fun setOnSendSmsCodeListener(listener: () -> Unit) {
        onSendSmsCode = listener
    }

    /** Called once all six digits are entered. */
    fun setOnCompleteCallback(callback: () -> Unit) {
        onComplete = callback
    }

    /**
     * Returns whatever has been typed, which may be fewer than six characters.
     */
    fun getPhoneCode(): String = input.text.toString()

    companion object {
        private const val CODE_LENGTH = 6
        private const val COUNT_MILLIS = 60_000L
    }
}
