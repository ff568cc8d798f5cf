package com.sellerex.id.ui.binding

internal class NotifyReceiverTask<T>(
    private val receiver: AssetCache.MissingAssetData<(T, AssetLocation) -> Unit>,
    private val owner: AssetCache<T>,
    private val assetName: String,
    private val result: T
) : Runnable {

    /**
     * Delivers a saved asset to a waiting receiver on the main thread, as EXTERNAL.
     */
    override fun run() {
        receiver.receiver(result, AssetLocation.EXTERNAL)
    }
}
