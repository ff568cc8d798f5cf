/*
 * Opens the configured game help URL in the main activity, if one is attached to the fragment.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class GameHelpAction(val settings: ProfileSettingsFragment) : () -> Unit {
    override fun invoke() {
        settings.mainActivity()?.openUrl(SupercellId.sharedServices.config.gameHelpLink!!)
    }
}
