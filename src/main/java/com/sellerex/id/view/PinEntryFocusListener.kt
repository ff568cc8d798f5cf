/*
 * On a focus change, shows or hides the soft keyboard for the pin entry's editor, re-renders the
 * input with the new focus state, and moves the cursor to the end of the text. It then passes the
 * change on to the view's own focus listener, if one is set.
 */
package com.sellerex.id.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal class PinEntryFocusListener(private val pinEntryView: PinEntryView, private val context: Context) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, gainFocus: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (gainFocus) imm.showSoftInput(pinEntryView.editor, 0)
        else imm.hideSoftInputFromWindow(pinEntryView.editor.windowToken, 0)
        pinEntryView.setInputValue(pinEntryView.editor.text, gainFocus)
        pinEntryView.editor.setSelection(pinEntryView.editor.text.length)
        pinEntryView.focusChangeListener?.onFocusChange(pinEntryView, gainFocus)
    }
}
