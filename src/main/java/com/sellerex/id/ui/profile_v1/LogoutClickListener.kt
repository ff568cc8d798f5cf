/*
 * Handles taps on the log-out button by tracking an analytics event and then showing a
 * confirmation dialog.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog
import com.sellerex.id.ui.mainActivity

internal class LogoutClickListener(val settings: ProfileSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")

        // If the fragment has no main activity, only the analytics event happens and no dialog is
        // shown.
        settings.mainActivity()
                ?.showDialogFragment(AccountConfirmDialog.newInstance(
                        "account_confirm_heading",
                        "account_confirm_description",
                        "account_confirm_btn_confirm",
                        "account_confirm_btn_cancel")
                        .also {
                            // The log-out step runs only through LogoutConfirmHandler, when the
                            // user confirms in the dialog.
                            it.onConfirm = LogoutConfirmHandler
                        })
    }
}
