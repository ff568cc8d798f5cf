/*
 * Tells every registered shop-item listener that gameName's item changed to item.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.TransferState

internal class NotifyShopItemChangedLambda(val owner: DonationStore, val gameName: String, val item: TransferState) : () -> Unit {
    override fun invoke() {
        // The keys are copied under the lock, so the listeners run without holding it.
        val listeners = synchronized(this.owner.shopItemChangedListeners) {
            this.owner.shopItemChangedListeners.keys.toList()
        }
        for (listener in listeners) {
            listener.onEvent(this.gameName, this.item)
        }
    }
}
