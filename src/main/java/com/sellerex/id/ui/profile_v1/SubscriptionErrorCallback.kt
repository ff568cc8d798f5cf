/*
 * After a failed consent update, restores the scope's row from stored data, then shows an error
 * dialog if the main activity exists.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.mainActivity

internal class SubscriptionErrorCallback(val settings: ProfileSettingsFragment, val subscriptionId: String) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        ProfileSettingsFragment.resetSubscription(settings, subscriptionId)
        settings.mainActivity()?.showErrorDialog(exception)
    }
}
