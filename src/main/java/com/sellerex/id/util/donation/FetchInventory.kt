package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.api.InventoryItemsMapper
import com.sellerex.id.api.InventoryResponseParser
import com.sellerex.id.api.ShopItemsParser
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Promise
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.then

internal class FetchInventory(
    private val owner: DonationStore,
) : (String) -> Promise<IdShopItems> {
    /**
     * The string argument is ignored.
     */
    override fun invoke(ignored: String): Promise<IdShopItems> {
        // The old error is cleared and lastUpdated is stamped before the request, so lastUpdated
        // marks when the fetch started, not when it finished.
        owner.dispatch(DonationStore.Action.ClearError)
        owner.lastUpdated = System.currentTimeMillis()
        val socialApi = SupercellId.sharedServices.socialApi
        val promise = socialApi
            .post(endpoint = "/api/inventory/v1/items.list")
            .then(InventoryItemsMapper(socialApi))
            .then(InventoryResponseParser)
            .then(ShopItemsParser(IdShopItems.Companion))
        // itemsCache is emptied on both success and failure, right after the new items or the
        // error are dispatched.
        promise.subscribe(
            callback = { donateItems ->
                owner.dispatch(DonationStore.Action.ResetTo(donateItems))
                owner.itemsCache.entries.clear()
            },
            failCallback = { exception ->
                owner.dispatch(DonationStore.Action.SetError(NormalizedError.from(exception)))
                owner.itemsCache.entries.clear()
            }
        )
        // Callers get the same promise the callbacks above are attached to.
        return promise
    }
}
