/*
 * Binds the resolved profile on the main thread when it has any available systems; a null state,
 * null profile or empty system list clears the games instead.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.MainThreadRunner

internal class ProfileLoadObserver(private val owner: ConnectedGamesFragment) : Function1<ProfileState?, Unit> {
    override fun invoke(data: ProfileState?) {
        MainThreadRunner.run {
            val value = data?.resolvedProfile
            if (value != null && !value.availableSystems.isEmpty()) {
                owner.bindProfile(value)
            } else {
                owner.clearGames()
            }
        }
    }
}
