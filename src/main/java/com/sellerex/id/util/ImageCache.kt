package com.sellerex.id.util

/**
 * Keeps the images fetched by key for the life of its owner; a known key is delivered at once.
 */
class ImageCache<T>(private val fetch: (String, (T) -> Unit) -> Unit) {
    private val images = HashMap<String, T>()

    fun load(key: String, callback: (T) -> Unit) {
        images[key]?.let { return callback(it) }
        fetch(key) { image ->
            images[key] = image
            callback(image)
        }
    }
}
