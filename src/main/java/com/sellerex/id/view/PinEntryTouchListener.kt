/*
 * Routes every touch to the pin entry view's own onTouchEvent and always reports the touch as
 * handled.
 */
package com.sellerex.id.view

import android.view.MotionEvent
import android.view.View

internal class PinEntryTouchListener(private val pinEntryView: PinEntryView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        pinEntryView.onTouchEvent(event)
        return true
    }
}
