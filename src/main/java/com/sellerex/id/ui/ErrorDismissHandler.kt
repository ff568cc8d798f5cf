/*
 * Shows the exception in an error dialog, handing DismissAction over as that dialog's callback.
 */
package com.sellerex.id.ui

internal object ErrorDismissHandler : (MainActivity, Exception) -> Unit {
    override fun invoke(activity: MainActivity, exception: Exception) {
        activity.showErrorDialog(exception, DismissAction)
    }
}
