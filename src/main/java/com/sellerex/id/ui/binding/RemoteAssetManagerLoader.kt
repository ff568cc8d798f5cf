package com.sellerex.id.ui.binding

import android.content.Context

/**
 * Reads back, in the background, the hashes that saveHashes stored for the downloaded assets.
 */
internal class RemoteAssetManagerLoader(private val manager: RemoteAssetManager) : () -> Unit {
    override fun invoke() {
        val preferences = manager.appContext
                .getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE)
        for ((key, value) in preferences.all) {
            // A download that finished meanwhile keeps its newer hash.
            (value as? String)?.let { manager.localAssets.putIfAbsent(key, it) }
        }
    }
}
