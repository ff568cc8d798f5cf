package com.sellerex.id.ui.binding

/**
 * Where a delivered asset came from; callers fade in only assets that were not already at hand.
 */
enum class AssetLocation {
    EXTERNAL,
    TRANSIENT,
    INTERNAL,
    PERSISTENT_STORAGE,
    CACHE
}
