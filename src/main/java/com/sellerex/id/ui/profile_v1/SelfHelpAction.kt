/*
 * Help action that opens the self-help portal, then dismisses the main activity without animation
 * if one is attached.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class SelfHelpAction(val settings: ProfileSettingsFragment) : () -> Unit {
    override fun invoke() {
        SupercellId.openSelfHelpPortal()
        settings.mainActivity()?.also { SupercellId.dismissWithoutAnimation(it) }
    }
}
