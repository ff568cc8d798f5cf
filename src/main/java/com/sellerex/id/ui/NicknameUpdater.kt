/*
 * Writes the resolved profile's name into the fragment's nickname view. It falls back to the
 * configured game account nickname when the state, the profile or the name is null, and does
 * nothing while the fragment has no view.
 */
package com.sellerex.id.ui

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.view.WidthAdjustingMultilineTextView

internal class NicknameUpdater(private val fragment: HeadLoggedInFragment) : (ProfileState?) -> Unit {

    override fun invoke(profileState: ProfileState?) {
        fragment.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.my_nickname)?.let {
            val profile = profileState?.resolvedProfile
            val text = profile?.name ?: SupercellId.sharedServices.config.gameAccountNickname
            it.text = text
        }
    }
}
