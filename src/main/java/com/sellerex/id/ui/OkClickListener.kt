/*
 * Handles the error dialog's OK tap: it disables the OK button so later taps are ignored, then
 * dismisses the dialog with its animation.
 */
package com.sellerex.id.ui

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OkClickListener(private val fragment: ErrorDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val button = fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        button.isEnabled = false

        fragment.dismissWithAnimation()
    }
}
