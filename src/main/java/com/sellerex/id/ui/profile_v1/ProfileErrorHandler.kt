/*
 * Failure callback for a profile request. It first resets the switches from stored state, then
 * shows an error dialog when an activity is available.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.mainActivity

internal class ProfileErrorHandler(private val profileFragment: ProfileSettingsFragment) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        ProfileSettingsFragment.syncSwitchState(profileFragment)
        // If mainActivity returns null, the dialog is skipped and only the resync happens.
        profileFragment.mainActivity()?.showErrorDialog(e)
    }
}
