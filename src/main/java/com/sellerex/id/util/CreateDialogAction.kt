/*
 * Creates and shows a NotificationDialog for the host activity, storing a weak reference on the
 * controller that the dismiss listener clears again.
 */
package com.sellerex.id.util

import com.sellerex.id.ui.ingame.donation.NotificationDialog
import java.lang.ref.WeakReference

internal class CreateDialogAction(val host: ShowNotificationAction) : () -> NotificationDialog {
    override fun invoke(): NotificationDialog {
        val dialog = NotificationDialog(host.activity)
        host.controller.dialogRef = WeakReference(dialog)

        dialog.setOnDismissListener(
            DialogDismissListener(
                this
            )
        )

        dialog.show()

        return dialog
    }
}
