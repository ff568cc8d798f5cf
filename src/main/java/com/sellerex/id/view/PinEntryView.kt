/*
 * Takes a fixed-length numeric code through a hidden EditText and mirrors it into a row of digit
 * boxes. Every edit goes through the TextWatcher: it redraws the boxes through setInputValue and
 * calls onPinEntered when the text reaches pinLength. Touches on the row move focus to the editor,
 * and a posted PinEntryFocusRunnable acts on the entry after construction. The typed text is saved
 * with the instance state. On restore it is put back through the editor, so the boxes refresh by
 * the same path.
 */
package com.sellerex.id.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R

/**
 * The entry of the code the server sent: one box per digit over a hidden editor that holds the
 * typed text. A touch focuses the editor and brings up the keyboard; a full code goes to
 * onPinEntered.
 */
class PinEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Sets the number of digit boxes and the editor's maximum length, so the two always match.
     */
    val pinLength = 6

    val editor: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(pinLength))
        isCursorVisible = false
        alpha = 0f
        // A transparent 1×1 editor stays in the layout so it can take focus and keyboard input
        // while only the boxes are seen.
        layoutParams = LayoutParams(1, 1)
    }

    private val digitViews: List<TextView> = (0 until pinLength).map {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 24f
            setBackgroundResource(R.drawable.pin_entry_digit)
            // Weight 1 with width 0 makes all boxes share the row's width equally.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(4, 0, 4, 0) }
        }
    }

    /** Hears focus changes of the entry as a whole; the source is this view. */
    var focusChangeListener: View.OnFocusChangeListener? = null

    var onPinEntered: ((String) -> Unit)? = null

    val text: String
        get() = editor.text.toString()

    init {
        orientation = HORIZONTAL
        digitViews.forEach { addView(it) }
        addView(editor)
        editor.onFocusChangeListener = PinEntryFocusListener(this, context)
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Runs on every change, including clear() and a restore. A restored full code
                // therefore calls onPinEntered again.
                setInputValue(s, editor.hasFocus())
                if (s.length == pinLength) {
                    onPinEntered?.invoke(s.toString())
                }
            }
        })
        setOnTouchListener(PinEntryTouchListener(this))
        post(PinEntryFocusRunnable(PinEntryHolder(this)))
    }

    /** Shows each typed digit in its box; the box of the next digit is marked while focused. */
    fun setInputValue(value: CharSequence, focused: Boolean) {
        digitViews.forEachIndexed { index, view ->
            view.text = if (index < value.length) value[index].toString() else ""
            // Only the box for the next digit is highlighted, capped at the last box. For example,
            // 3 digits typed selects index 3, and 6 digits gives minOf(6, 5) = 5, so the last box
            // stays marked.
            view.isSelected = focused && index == minOf(value.length, pinLength - 1)
        }
    }

    fun clear() {
        editor.setText("")
    }

    /**
     * Returning true keeps the view receiving the gesture, so the ACTION_UP that moves focus to
     * the editor arrives.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            editor.requestFocus()
        }
        return true
    }

    override fun onSaveInstanceState(): Parcelable = SavedState(super.onSaveInstanceState()).also { it.value = text }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // setText goes through the TextWatcher, so the boxes show the restored digits.
            editor.setText(state.value)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    class SavedState : BaseSavedState {
        var value: String? = null

        constructor(superState: Parcelable?) : super(superState)

        /**
         * The string is read after the superclass state, in the same order writeToParcel writes
         * it.
         */
        constructor(source: Parcel) : super(source) {
            value = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(value)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }
    }

    companion object {
        @JvmStatic
        fun getInputView(view: PinEntryView): EditText = view.editor
    }
}

/** Holds the entry for posted work on it. */
internal class PinEntryHolder(val view: PinEntryView)
