/*
 * Handles a tap on the confirm dialog's OK button: it disables both buttons so no second tap lands
 * during the fade, runs the optional OK callback, then fades the dialog out.
 */
package com.sellerex.id.ui.ingame.dialog

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OkClickListener(private val dialog: ConfirmDialog, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        dialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        dialog.onOkClick?.invoke(dialog)
        dialog.animateOut(view)
    }
}
