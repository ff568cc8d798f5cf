/*
 * On dismiss, nulls the controller's dialog reference so the next shown notification builds a new
 * dialog.
 */
package com.sellerex.id.util

import android.content.DialogInterface

internal class DialogDismissListener(private val owner: CreateDialogAction) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        owner.host.controller.dialogRef = null
    }
}
