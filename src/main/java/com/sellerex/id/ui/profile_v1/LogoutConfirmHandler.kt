/*
 * Singleton callback for the logout confirmation dialog. It ignores the dialog, tracks the confirm
 * event with flush = true, and then logs out.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog

internal object LogoutConfirmHandler : (AccountConfirmDialog) -> Unit {
    override fun invoke(dialog: AccountConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Confirm logout", flush = true)
        SupercellId.logOut()
    }
}
