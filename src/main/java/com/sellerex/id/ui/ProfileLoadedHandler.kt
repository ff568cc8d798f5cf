/*
 * Once a profile loads, asks MainActivity whether to show onboarding, passing the stored animated
 * flag and whether any in-game friends exist.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile

internal class ProfileLoadedHandler(private val animated: Boolean) : (MainActivity, IdProfile) -> Unit {
    override fun invoke(activity: MainActivity, profile: IdProfile) {
        MainActivity.showOnboardingIfNeeded(activity, profile, animated, SupercellId.ingameFriends.isNotEmpty())
    }
}
