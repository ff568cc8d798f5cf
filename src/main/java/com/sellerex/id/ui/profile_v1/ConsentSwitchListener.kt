/*
 * Forwards a switch's checked state to the fragment's setSubscriptionsEnabled, without sending any
 * analytics event.
 */
package com.sellerex.id.ui.profile_v1

import android.widget.CompoundButton

internal class ConsentSwitchListener(private val profileFragment: ProfileSettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        ProfileSettingsFragment.setSubscriptionsEnabled(profileFragment, isChecked)
    }
}
