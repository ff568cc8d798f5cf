/*
 * Cancels a pending in-game friend request optimistically. It posts the cancel call, removes the
 * request from the friends cache straight away, registers a rollback for the failure path and then
 * plays the button sound.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.api.HandleResponseDataRefC
import com.sellerex.id.api.SuccessResponseCheck
import com.sellerex.id.util.Row
import com.sellerex.id.util.donation.CancelRequestRollbackCallback
import com.sellerex.id.util.donation.FriendsCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.then

internal class CancelRequestListener(private val item: Row)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val friendsCache = SupercellId.sharedServices.friends

        // The row must be an InGameFriendRequestRow; any other Row type makes this cast throw.
        val playerId = (item as InGameFriendRequestRow).friend.playerId
        val app = item.friend.app

        val api = SupercellId.sharedServices.socialApi
        // The app value joins game and environment with a hyphen, so a game g and environment e
        // give "g-e".
        val response = api.post(
                "/api/social/v2/friends.cancelRequest",
                mapOf("appAccount" to playerId, "app" to "${app.game}-${app.environment}")
        ).then(HandleResponseDataRefC(api)).then(SuccessResponseCheck)

        // The cache drops the request at once, without waiting for the server. On failure,
        // CancelRequestRollbackCallback gets the same player and app.
        friendsCache.dispatch(FriendsCache.FriendsAction.LocalCancelRequestWithPlayerId(playerId, app))

        response.fail(CancelRequestRollbackCallback(friendsCache, playerId, app))

        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
    }

}
