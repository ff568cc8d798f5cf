/*
 * Downloads outdated localization assets once a fetch has succeeded. When the localization service
 * lists outdated assets, their paths are sorted with a comparator seeded by names already
 * requested. The loader's pending count is then set to the batch size, and one stream fetch starts
 * per path. Success and failure of each fetch both lead to a SaveAndCountCallback for that path. A
 * batch still pending, or nothing left to fetch, makes RefreshCompleteCallback run at once with
 * false or true.
 */
package com.sellerex.id

import com.sellerex.id.ui.binding.ErrorLoggingCallback
import com.sellerex.id.ui.binding.FetchResultMapper
import com.sellerex.id.ui.binding.AssetDataCallback
import com.sellerex.id.ui.binding.PrefixOrderComparator
import com.sellerex.id.ui.binding.SaveAndCountCallback
import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.fail
import com.sellerex.id.util.success

internal object RefreshLocalizationsAction : (Boolean) -> Unit {
    override fun invoke(succeeded: Boolean) {
        if (succeeded) {
            val sharedServices = SupercellId.sharedServices
            // Only refresh when some assets are outdated.
            sharedServices.localization.takeIf { it.outdatedAssets.isNotEmpty() }?.also {
                val onComplete = RefreshCompleteCallback
                val assetLoader = sharedServices.assetLoader

                // A positive pending count means an earlier batch is still running, so this call
                // reports false and starts nothing.
                if (assetLoader.pendingCount > 0) {
                    onComplete.invoke(false)
                } else {
                    val canShowProfile = sharedServices.account?.canShowProfile ?: false
                    val game = sharedServices.config.game
                    // Names already requested are the fixed "Localizations" entry and the cache's
                    // asset names. Added to them are either the profile asset names, or the
                    // default ones plus the game. A missing account counts as unable to show a
                    // profile.
                    val alreadyRequested =
                        setOf("Localizations").plus(it.cache.assetNames).plus(
                            if (canShowProfile) {
                                assetLoader.profileAssetNames
                            } else {
                                assetLoader.defaultAssetNames.plus(game)
                            }
                        )
                    // Sorting only reorders the paths; every outdated path is kept.
                    val paths = it.outdatedAssets.sortedWith(PrefixOrderComparator(alreadyRequested))
                    if (paths.isEmpty()) {
                        onComplete.invoke(true)
                    } else {
                        // Set before any request starts, so while the batch runs, later calls take
                        // the pending branch above.
                        assetLoader.pendingCount = paths.size
                        paths.forEach { path ->
                            val location = "${assetLoader.baseUrl}/${path.trimStart('/')}"
                            // For example, base "B" and path "/fr/strings.json" give
                            // "B/fr/strings.json", since leading slashes are trimmed. A single
                            // callback per path is shared by the success and failure wrappers.
                            val callback = SaveAndCountCallback(location, path, assetLoader, onComplete)
                            BitmapLoader.fetchStream(location, false, FetchResultMapper)
                                .success(AssetDataCallback(callback))
                                .fail(ErrorLoggingCallback(callback))
                        }
                    }
                }
            }
        } else {
            SupercellId.javaClass.name
        }
    }
}
