/*
 * Pushes the resolved profile's name and avatar image to the global profile setter. A null state
 * or missing profile passes both values as null.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.util.donation.ProfileState

internal object ProfileUpdater : (ProfileState?) -> Unit {
    override operator fun invoke(state: ProfileState?) {
        val name = state?.resolvedProfile?.name
        val imageUrl = state?.resolvedProfile?.avatarImage
        SupercellId.setProfile(name, imageUrl)
    }
}
