/*
 * Handles toggling one marketing scope. It updates the fragment's state for that scope's id, then
 * tracks an event named after the id with value 1 when enabled and 0 when disabled.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions

internal class MarketingConsentUpdateAction(
    private val profileFragment: ProfileSettingsFragment,
    private val consent: IdSubscriptions.Scope
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        ProfileSettingsFragment.setSubscriptionEnabled(profileFragment, consent.id, enabled)
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Marketing scope consent: ${consent.id}", if (enabled) 1L else 0L)
    }
}
