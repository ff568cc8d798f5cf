/*
 * Function object that replaces the friends store's list with each profile info's friends through
 * ResetTo.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdProfileInfo

class ProfileInfoHandler(private val friendsStore: FriendsStore) : (IdProfileInfo) -> Unit {
    override fun invoke(profileInfo: IdProfileInfo) {
        friendsStore.dispatch(FriendsStore.FriendsAction.ResetTo(profileInfo.friends))
    }
}
