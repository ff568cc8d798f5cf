/*
 * Applies the scope returned by a successful consent update to the fragment's stored subscriptions
 * and to that scope's visible row.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions

internal class SubscriptionUpdateCallback(val settings: ProfileSettingsFragment, val subscriptionId: String) : (IdSubscriptions.Scope) -> Unit {
    override fun invoke(response: IdSubscriptions.Scope) {
        ProfileSettingsFragment.updateSubscription(settings, response)
    }
}
