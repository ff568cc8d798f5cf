/*
 * Normalizes a failed settings fetch and stores it on the fragment; the redraw is done by
 * RefreshAction, not here.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.util.NormalizedError

internal object SetErrorAction : (ProfileSettingsFragment, Exception) -> Unit {
    override fun invoke(settings: ProfileSettingsFragment, exception: Exception) {
        ProfileSettingsFragment.setError(settings, NormalizedError.from(exception))
    }
}
