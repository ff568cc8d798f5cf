/*
 * Handles the main marketing switch. It sets all subscriptions on the fragment to the checked
 * state, then tracks "Accept marketing" with 1 for checked and 0 for unchecked.
 */
package com.sellerex.id.ui.profile_v1

import android.widget.CompoundButton
import com.sellerex.id.SupercellId

internal class MarketingSwitchListener(private val profileFragment: ProfileSettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        ProfileSettingsFragment.setSubscriptionsEnabled(profileFragment, isChecked)
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Accept marketing", if (isChecked) 1L else 0L)
    }
}
