/*
 * Exercises the plate keyboard against a VehicleInputView in a bare activity, wired with the OK
 * key shown. A completion listener records each finished plate and dismisses the keyboard, and a
 * message handler records error messages. Key presses find the button with the given text among
 * the rows of the KeyboardView currently in the content view.
 */
package com.velnotro.parking.keyboard

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.keyboard.view.KeyboardView
import com.velnotro.parking.keyboard.view.VehicleInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The plate keyboard as the picture screen wires it (OK key shown, dismissed on completion). */
class PlateKeyboardTest : BackendTest() {

    @Test
    fun keyboardFillsAndClearsAPlate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val input = VehicleInputView(activity, null)
        activity.setContentView(input)
        val keyboard = PopupKeyboard(activity)
        keyboard.attach(input, activity)
        keyboard.getKeyboardEngine().setHideOKKey(false)
        val completed = mutableListOf<Pair<String, Boolean>>()
        val errors = mutableListOf<Int>()
        keyboard.getController().addOnInputChangedListener(object : OnInputChangedListener {
            override fun onChanged(number: String, isCompleted: Boolean) {}
            override fun onCompleted(number: String, isAutoCompleted: Boolean) {
                completed += number to isAutoCompleted
                keyboard.dismiss(activity)
            }
        })
        keyboard.getController().setMessageHandler(object : MessageHandler {
            override fun onMessageTip(message: Int) {}
            override fun onMessageError(message: Int) { errors += message }
        })
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        fun shown() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<KeyboardView>().firstOrNull()
        fun press(vararg keys: String) = keys.forEach { key ->
            val row = shown()!!
            val button = (0 until row.childCount).flatMap { r -> (row.getChildAt(r) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } } }
                .first { it.text.toString() == key }
            button.performClick()
        }
        fun cell(i: Int) = input.getChildAt(i).performClick()

        // a tap past the first empty cell starts at that empty cell: the province
        cell(3)
        // With every cell empty, tapping cell 3 selects cell 0.
        assertEquals(0, input.selectedIndex)
        press("粤", "B", "1", "2", "3", "4", "5")
        // The seventh key completes the plate on its own, and the listener's dismiss removes the
        // keyboard view.
        assertEquals(listOf("粤B12345" to true), completed)
        assertNull(shown())

        // deleting clears from the end; OK on an unfinished plate only warns
        cell(6)
        val delete = activity.getString(R.string.keyboard_delete)
        press(delete, delete)
        assertEquals("粤B123", input.number)
        assertFalse(input.isCompleted)
        press(activity.getString(R.string.keyboard_ok))
        // OK on five of seven characters reports keyboard_incomplete and adds no completion.
        assertEquals(listOf(R.string.keyboard_incomplete), errors)
        assertEquals(1, completed.size)

        // a new-energy plate takes eight characters
        keyboard.getController().tryLockNewEnergyType(true)
        press("4", "5", "D")
        assertEquals("粤B12345D" to true, completed.last())
        // Passing false restores an ordinary seven-cell plate holding the given number.
        keyboard.getController().updateNumberLockType("粤B1234", false)
        assertEquals("粤B1234", input.number)
        assertEquals(7, input.count)
    }
}
