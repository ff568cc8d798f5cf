/*
 * Reloads the donation inventory from the social API into DonationStore. When the request starts,
 * it clears any error and stamps lastUpdated. On success it resets the store to the parsed items,
 * and on failure it records a normalized error; either way the items cache is emptied. The String
 * argument is ignored, and the same Deferred is returned so callers can also await the result.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ShopResponseHandler
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

internal class FetchInventory(
    private val owner: DonationStore,
) : (String) -> Deferred<IdShopItems> {
    override fun invoke(ignored: String): Deferred<IdShopItems> {
        owner.dispatch(DonationStore.Action.ClearError)
        owner.lastUpdated = System.currentTimeMillis()
        val socialApi = SupercellId.sharedServices.socialApi
        val promise = socialApi
            .post("/api/inventory/v1/items.list", null, null)
            .then(ShopResponseHandler(socialApi))
            .then { it.getJSONArray("items") }
            .then(IdShopItems.Companion::fromJson)
        promise.subscribe(
            { donateItems ->
                owner.dispatch(DonationStore.Action.ResetTo(donateItems))
                owner.itemsCache.cache.clear()
            },
            { exception ->
                owner.dispatch(DonationStore.Action.SetError(NormalizedError.from(exception)))
                owner.itemsCache.cache.clear()
            },
            null
        )
        return promise
    }
}
