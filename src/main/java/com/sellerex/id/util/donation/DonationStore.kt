/*
 * Holds the shop state as an observable value: either the loaded shop items or an error, plus a
 * set of donations in progress. Every change is made by dispatching an Action whose reduce builds
 * the next state from the previous one. donate, receiveDonation and deleteItem first dispatch an
 * action that updates the state before the request finishes, then call socialApi and dispatch
 * follow-up actions from the subscribe callbacks. getItems serves the items already held while
 * they are younger than cacheDuration, and otherwise loads through itemsCache. Listeners sit in a
 * weak map that notifyListeners walks on the main thread under the same lock addListener takes.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.model.TransferState
import com.sellerex.id.util.Either
import com.sellerex.id.util.MainThreadRunner
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SoftCache
import com.sellerex.id.util.subscribe
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.WeakHashMap

// This class serves as a generic data store for Shop data
class DonationStore : ObservableValue<ShopData>() {

    /**
     * Timestamp in milliseconds that isExpired compares against; at 0 the first getItems call
     * counts as expired and goes to the cache.
     */
    internal var lastUpdated: Long = 0

    // Listeners are held weakly so that registering does not keep them alive
    internal val shopItemChangedListeners = WeakHashMap<Listener, Int>()

    /**
     * Freshness window in milliseconds: 1000 * 10 = 10,000, so items held for up to 10 seconds are
     * served without a fetch.
     */
    var cacheDuration: Long = 1000 * 10

    /**
     * The cache's fetcher is built with this store, so the fetcher gets a reference back to the
     * store.
     */
    internal val itemsCache = SoftCache(FetchInventory(this))

    companion object {
        // JvmStatic exposes this as a static method to Java callers, which pass the store
        // explicitly.
        @JvmStatic
        fun notifyListeners(source: DonationStore, game: String, state: TransferState) {
            // Listeners are invoked on the main thread, whatever thread reports the transfer
            // state.
            MainThreadRunner.run {
                // Locking the same map that addListener locks keeps registration from changing the
                // map while it is iterated; only the keys are used, and the Int values are
                // ignored.
                synchronized(source.shopItemChangedListeners) {
                    source.shopItemChangedListeners.keys.forEach {
                        it.onEvent(game, state)
                    }
                }
            }
        }
    }

    /**
     * Example with cacheDuration 10000 and lastUpdated 50000: at 59000, 49000 > 50000 is false, so
     * the items are fresh; at 61000, 51000 > 50000 is true, so they are expired; at exactly 60000
     * they still count as fresh.
     */
    private fun isExpired(): Boolean {
        return System.currentTimeMillis() - cacheDuration > lastUpdated
    }

    /**
     * Returns the shop items from the current state if they have not expired,
     * otherwise loads them through the cache
     */
    fun getItems(): Deferred<IdShopItems> {
        // The safe calls yield null when no state has been set yet; a null result or expiry sends
        // the call to the cache instead.
        val items = value?.shopItems?.left
        return if (!isExpired() && items != null) {
            CompletableDeferred(items)
        } else {
            // The same key is passed on every call, so all item loads go through one cache entry.
            itemsCache.getRunningOrFetch("")
        }
    }

    /**
     * Donates an item with the given ShopItemType
     */
    fun donate(game: String, type: IdShopItem.ShopItemType, scid: String): Deferred<IdShopItem> {
        // Dispatched before the request starts, so donateInProgress already holds this game, type
        // and scid while the call runs.
        dispatch(Action.Donate(game, type, scid))
        val deferred = SupercellId.sharedServices.socialApi.donateItem(game, type, scid)
        // On success, Donated moves the returned item from inventory to donationsSent, and errors
        // change nothing. The third callback dispatches DonateDone, which removes the entry that
        // Donate added.
        deferred.subscribe({ item ->
            dispatch(Action.Donated(item))
        }, {
            // Ignore
        }, {
            dispatch(Action.DonateDone(game, type, scid))
        })
        return deferred
    }

    /**
     * Removes the item from donationsReceived at once. Success then adds it to inventory through
     * AcceptDonation, and an error puts it back through the rollback.
     */
    fun receiveDonation(shopItem: IdShopItem): Deferred<IdShopItem> {
        // The donation is taken out of the received list before the request completes
        dispatch(Action.DonationReceivedInProgress(shopItem))
        // The deferred is returned as is, so callers see the request's own result or failure
        // alongside the dispatched actions.
        val deferred = SupercellId.sharedServices.socialApi.acceptItem(shopItem)
        deferred.subscribe({
            dispatch(
                    Action.AcceptDonation(
                            shopItem
                    )
            )
        }, {
            dispatch(
                    Action.RollbackDonationReceivedInProgress(
                            shopItem
                    )
            )
        }, null)
        return deferred
    }

    /**
     * Uses the same removal from donationsReceived as receiveDonation, but every outcome (true,
     * false or error) dispatches RejectDonation. The item therefore stays out of the received
     * list, and no rollback happens.
     */
    fun deleteItem(shopItem: IdShopItem): Deferred<Boolean> {
        dispatch(Action.DonationReceivedInProgress(shopItem))
        val deferred = SupercellId.sharedServices.socialApi.rejectItem(shopItem)
        deferred.subscribe(
            { success ->
                if (success) {
                    dispatch(
                            Action.RejectDonation(
                                    shopItem
                            )
                    )
                } else {
                    dispatch(
                            Action.RejectDonation(
                                    shopItem
                            )
                    )
                }
            },
            {
                dispatch(
                        Action.RejectDonation(
                                shopItem
                        )
                )
            },
            null)
        return deferred
    }

    /**
     * Registers a listener for donation state changes
     */
    fun addListener(listener: Listener) {
        synchronized(shopItemChangedListeners) {
            // The map works as a weak set; the stored 0 is never read.
            shopItemChangedListeners[listener] = 0
        }
    }

    /**
     * Each reduce takes the current state, which may be null, and returns the next state. Most
     * actions return null when there is no state, and they rebuild an error state with the same
     * error untouched.
     */
    sealed class Action : com.sellerex.id.util.donation.Action<ShopData> {

        /**
         * Replaces the items and keeps donateInProgress; with no prior state it starts a new state
         * with an empty in-progress set.
         */
        data class ResetTo(private val items: IdShopItems) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                val value = Either.Left(items)
                return if (state != null) {
                    state.copy(shopItems = value)
                } else {
                    ShopData(value, emptySet())
                }
            }
        }

        /**
         * Builds a new state from the error alone, so any donateInProgress entries are dropped.
         */
        data class SetError(private val exception: NormalizedError) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                return ShopData(Either.Right(exception), emptySet())
            }
        }

        object ClearError : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                // An error state is cleared to null, which makes the next getItems fall through to
                // the cache; a state holding items is kept as is.
                if (state?.shopItems is Either.Right) return null
                return state
            }
        }

        /**
         * Moves the item from inventory to claimsInProgress. Filtering by id and then appending
         * keeps one entry per id: claims [A, B] plus a new B' with B's id gives [A, B'].
         */
        data class ClaimInProgress(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                inventory = shopItems.value.inventory.filter {
                                    it.id != shopItem.id
                                },
                                claimsInProgress = shopItems.value.claimsInProgress.filter {
                                    it.id != shopItem.id
                                } + shopItem
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class ClaimCompleted(private val claimToken: String) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                claimsInProgress = shopItems.value.claimsInProgress.filter {
                                    // Claims are matched by claim token, not by id, so the action
                                    // needs only the token that the claim produced.
                                    it.getClaimToken() != claimToken
                                }
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class Donate(
            private val game: String,
            private val type: IdShopItem.ShopItemType,
            private val scid: String
        ) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                // With no state this returns null, so the donation is not tracked until state
                // exists; a set ignores a repeated identical triple.
                return state?.copy(
                    donateInProgress = state.donateInProgress + DonateInProgress(game, type, scid)
                )
            }
        }

        data class Donated(private val item: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                inventory = shopItems.value.inventory.filter { it.id != item.id },
                                donationsSent = shopItems.value.donationsSent.filter { it.id != item.id } + item
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class DonateDone(
            private val game: String,
            private val type: IdShopItem.ShopItemType,
            private val scid: String
        ) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                return state?.copy(
                    donateInProgress = state.donateInProgress - DonateInProgress(game, type, scid)
                )
            }
        }

        data class DonationAccepted(private val id: String) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                donationsSent = shopItems.value.donationsSent.filter { it.id != id }
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class DonationRejected(private val id: String) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> {
                            // A rejected donation goes back to inventory with AvailableState; if
                            // the id is not in donationsSent, the items stay unchanged.
                            val item = shopItems.value.donationsSent.find { it.id == id }
                            val newShopItems = if (item != null) {
                                shopItems.value.copy(
                                    inventory = shopItems.value.inventory + item.copy(status = TransferState.AvailableState),
                                    donationsSent = shopItems.value.donationsSent.filter { it.id != id }
                                )
                            } else {
                                shopItems.value
                            }
                            Either.Left(
                                newShopItems
                            )
                        }
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class DonationReceived(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                donationsReceived = shopItems.value.donationsReceived.filter {
                                    it.id != shopItem.id
                                } + shopItem
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class DonationReceivedInProgress(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                donationsReceived = shopItems.value.donationsReceived.filter {
                                    it.id != shopItem.id
                                }
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class RollbackDonationReceivedInProgress(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                donationsReceived = shopItems.value.donationsReceived.filter {
                                    it.id != shopItem.id
                                } + shopItem
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class AcceptDonation(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                inventory = shopItems.value.inventory.filter { it.id != shopItem.id } + shopItem,
                                donationsReceived = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class RejectDonation(private val shopItem: IdShopItem) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                state ?: return null
                return state.copy(
                    shopItems = when (val shopItems = state.shopItems) {
                        is Either.Left -> Either.Left(
                            shopItems.value.copy(
                                donationsReceived = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                            )
                        )
                        is Either.Right -> Either.Right(shopItems.value)
                    }
                )
            }
        }

        data class PurchasesReceived(private val items: List<IdShopItem>) : Action() {
            override fun reduce(state: ShopData?): ShopData? {
                // With no state the result stays null, so purchases that arrive before the items
                // load are not stored.
                val purchases = state ?: return state
                // The ids go into a set so each inventory item costs one lookup. Inventory [A, B,
                // C] with purchases [B', D] becomes [A, C, B', D].
                val itemIdsToAdd = items.map { it.id }.toSet()
                return purchases.copy(
                    shopItems = when (purchases.shopItems) {
                        is Either.Left -> {
                            Either.Left(
                                value = purchases.shopItems.value.copy(
                                    inventory = purchases.shopItems.value.inventory.filter {
                                        !itemIdsToAdd.contains(
                                            it.id
                                        )
                                    } + items
                                )
                            )
                        }
                        is Either.Right -> Either.Right(value = purchases.shopItems.value)
                    }
                )
            }
        }
    }

    interface Listener {
        /**
         * Called by notifyListeners on the main thread with the game name and the new transfer
         * state.
         */
        fun onEvent(gameName: String, state: TransferState)
    }
}
