package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.api.FriendsArrayExtractor
import com.sellerex.id.api.HandleResponseDataRefC
import com.sellerex.id.api.IdFriendsParserRef
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.PromiseUtilKt

/**
 * Clears the previous error, then posts friends.list and parses it into IdFriends; the parsed
 * promise is returned.
 */
internal class FetchFriendsAction(val owner: FriendsCache) : (String) -> Any {
    override fun invoke(p1: String): Any {
        this.owner.dispatch(FriendsCache.FriendsAction.ClearError)
        // Stamped when the request starts, not when it succeeds.
        this.owner.lastFetchTime = System.currentTimeMillis()
        val socialApi = SupercellId.sharedServices.socialApi
        val v2 = PromiseUtilKt.then(PromiseUtilKt.then(PromiseUtilKt.then(socialApi.post("/api/social/v2/friends.list"), HandleResponseDataRefC(socialApi)), FriendsArrayExtractor), IdFriendsParserRef(IdFriends.Companion))
        PromiseUtilKt.subscribe(PromiseUtilKt.thenAsync(v2, FriendsFetchSuccessHandler(this)), FriendsFetchFailureHandler(this))
        return v2
    }
}
