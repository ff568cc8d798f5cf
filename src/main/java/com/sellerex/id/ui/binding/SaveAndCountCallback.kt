package com.sellerex.id.ui.binding

import com.sellerex.id.SupercellId

class SaveAndCountCallback(
        private val assetName: String,
        private val cacheKey: String,
        private val pendingCounter: RemoteAssetClient,
        private val onComplete: (Boolean) -> Unit): (ByteArray?) -> Unit {
    /**
     * The counter lives in the client, so every callback in a batch shares it.
     */
    override fun invoke(data: ByteArray?) {
        data?.let {
            SupercellId.sharedServices.localization.storeDownloadedAsset(it, cacheKey)
        }

        // Decrements even when data is null, so failed downloads still count toward completion.
        // The batch's callbacks run at once on several threads: the decrement and the test are one
        // step on the shared client, so none is lost and only the last pending download finishes.
        val isLast = synchronized(pendingCounter) {
            fetchCounter--

            // The last pending download marks the batch as finished
            if (fetchCounter <= 0) {
                // -1 marks the batch finished.
                fetchCounter = -1
                true
            } else {
                false
            }
        }
        if (isLast) {
            onComplete(true)
        }
    }

    private var fetchCounter: Int
        set(value) { pendingCounter.pendingCount = value }
        get() { return pendingCounter.pendingCount }
}
