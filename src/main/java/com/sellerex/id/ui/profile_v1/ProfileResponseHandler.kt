/*
 * Success callback for a subscriptions request. It stores the response on the fragment, then
 * refreshes the fragment, in that order.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions

internal class ProfileResponseHandler(private val profileFragment: ProfileSettingsFragment) : (IdSubscriptions) -> Unit {
    override fun invoke(response: IdSubscriptions) {
        ProfileSettingsFragment.setSubscriptions(profileFragment, response)
        ProfileSettingsFragment.refresh(profileFragment)
    }
}
