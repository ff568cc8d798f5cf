/*
 * Stores the fetched subscriptions on the fragment without redrawing; once drawn, they take
 * priority over any stored error.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions

internal object SetSubscriptionsAction : (ProfileSettingsFragment, IdSubscriptions) -> Unit {
    override fun invoke(settings: ProfileSettingsFragment, response: IdSubscriptions) {
        ProfileSettingsFragment.setSubscriptions(settings, response)
    }
}
