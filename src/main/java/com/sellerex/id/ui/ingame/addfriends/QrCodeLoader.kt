/*
 * On each profile state, loads the profile's QR code bitmap and hands it to QrCodeImageSetter on
 * success.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.successUiWith

internal class QrCodeLoader(private val fragment: IngameAddFriendsFragment) : Function1<ProfileState?, Unit> {

    override fun invoke(profileState: ProfileState?) {
        // Nothing loads while the fragment is detached, the profile is unresolved or it has no QR
        // code URL.
        if (!fragment.isAdded) return
        val profile = profileState?.resolvedProfile ?: return
        BitmapLoader.loadBitmap(profile.qrCodeURL ?: return)?.successUiWith(fragment, QrCodeImageSetter)
    }
}
