/*
 * On any touch of the view it is attached to, calls hideKeyboard and clears the current focus on
 * the fragment's activity; both steps are skipped when no activity is attached.
 */
package com.sellerex.id.ui

import android.view.MotionEvent
import android.view.View

internal class ClearFocusTouchListener(private val fragment: FocusClearingFragment) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        fragment.activity?.hideKeyboard()
        fragment.activity?.currentFocus?.clearFocus()
        // Returning false leaves the touch unconsumed, so the view still gets its normal handling.
        return false
    }
}
