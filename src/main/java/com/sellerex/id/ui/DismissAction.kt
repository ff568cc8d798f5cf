/*
 * Dialog callback that ignores the dialog it receives and calls SupercellId.dismiss.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

internal object DismissAction : (AnimatedDialogFragment) -> Unit {
    override fun invoke(dialog: AnimatedDialogFragment) {
        SupercellId.dismiss()
    }
}
