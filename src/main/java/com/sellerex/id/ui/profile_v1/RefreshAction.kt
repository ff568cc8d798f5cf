/*
 * Adapts ProfileSettingsFragment.refresh into a function value that redraws the fragment's views.
 */
package com.sellerex.id.ui.profile_v1

internal object RefreshAction : (ProfileSettingsFragment) -> Unit {
    override fun invoke(settings: ProfileSettingsFragment) {
        ProfileSettingsFragment.refresh(settings)
    }
}
