/*
 * On a failed request, accepts no friends and reports every id in list as a failed request.
 */
package com.sellerex.id.util.donation

internal class FriendsErrorHandler(val owner: FriendsCache, val list: List<String>) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        this.owner.dispatch(FriendsCache.FriendsAction.AcceptRequests(emptyList(), this.list))
    }
}
