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
        fetchCounter--

        // The last pending download marks the batch as finished
        if (fetchCounter <= 0) {
            // -1 marks the batch finished.
            fetchCounter = -1

            onComplete(true)
        }
    }

    private var fetchCounter: Int
        set(value) { pendingCounter.pendingCount = value }
        get() { return pendingCounter.pendingCount }
}
