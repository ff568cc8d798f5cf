package com.sellerex.id.ui.binding

/**
 * After new hashes, keeps only the receivers whose asset the server still lists; the others would
 * wait for a download that never comes.
 */
internal class HashUpdateCallback(private val manager: RemoteAssetManager) : (String) -> Boolean {
    override fun invoke(assetName: String): Boolean = manager.isListedAsset(assetName)
}
