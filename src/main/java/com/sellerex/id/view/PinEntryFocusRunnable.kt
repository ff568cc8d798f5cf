/*
 * When run, makes the input view of the held PinEntry holder focusable, including in touch mode.
 */
package com.sellerex.id.view

internal class PinEntryFocusRunnable internal constructor(private val view: PinEntryHolder) : Runnable {
    override fun run() {
        PinEntryView.getInputView(view.view).apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }
}
