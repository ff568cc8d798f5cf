package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.then

internal class GameDataLoader(val fragment: GameFragment) : (Either<*, *>?) -> Unit {
    override fun invoke(result: Either<*, *>?) {
        val gameName = fragment.gameName
        if (gameName != null && result != null) {
            // Only a left value is used as friend data; otherwise nothing happens.
            val friendData = result.left as IdFriends?
            if (friendData != null) {
                // Keeps only friends connected to this game; their count is kept as the friend count.
                val gameFriends = friendData.friends.filter { gameName in it.connectedSystems }
                fragment.updateFriendCount(gameFriends.size)
                // Shows a provisional list only while no top friends exist yet.
                if (fragment.topFriendRows.isNullOrEmpty()) {
                    fragment.showTopFriends(fragment.buildRowItems(gameFriends, emptyList(), gameName))
                }
                // The fetch is added to the top friends differ for tracking.
                fragment.topFriendsDiffer.submit(SupercellId.sharedServices.socialApi.getFriendProfiles(gameFriends)
                    .then(SuccessHandler(this, gameFriends, gameName))
                    .mapFail(FailureHandler(this, gameFriends, gameName)))
            }
        }
    }
}
