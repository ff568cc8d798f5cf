/*
 * Starts a friends-list request and wires its outcome into FriendsCache. The parsed promise goes
 * to the success and failure handlers and is also returned to the caller.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.api.FriendsArrayExtractor
import com.sellerex.id.api.HandleResponseDataRefC
import com.sellerex.id.api.IdFriendsParserRef
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

internal class FetchFriendsAction(val owner: FriendsCache) : (String) -> Deferred<IdFriends> {
    /**
     * The string argument is not used.
     */
    override fun invoke(ignored: String): Deferred<IdFriends> {
        this.owner.dispatch(FriendsCache.FriendsAction.ClearError)
        // The fetch time is stamped when the request starts, not when it succeeds.
        this.owner.lastFetchTime = System.currentTimeMillis()
        val socialApi = SupercellId.sharedServices.socialApi
        val promise = socialApi.post("/api/social/v2/friends.list", null, null).then(HandleResponseDataRefC(socialApi)).then(FriendsArrayExtractor).then(IdFriendsParserRef(IdFriends.Companion))
        // The handlers are attached on a side branch, so the returned promise carries the parsed
        // IdFriends unchanged.
        promise.then(FriendsFetchSuccessHandler(this)).subscribe({}, FriendsFetchFailureHandler(this), null)
        return promise
    }
}
