/*
 * Stores named asset files under a per-subclass subdirectory of the cache directory that
 * AssetCache provides, so each subclass only supplies subdirectoryName. getAssetFile resolves a
 * path, and saveAsset writes bytes to it.
 */
package com.sellerex.id.ui.binding

import android.content.Context
import java.io.File
import java.io.IOException

internal abstract class AssetFileStore(
        private val appContext: Context) {

    abstract val subdirectoryName: String

    fun getAssetFile(assetName: String): File? {
        return getStorageDirectory(appContext)?.let { File(it, assetName) }
    }

    /**
     * Returns true only after a complete write. It returns false when there is no storage
     * directory, when mkdirs fails, or when writing throws.
     */
    open fun saveAsset(assetName: String, data: ByteArray): Boolean {
        val assetFile = getAssetFile(assetName)

        if (assetFile != null) {
            val assetFileFolder = assetFile.parentFile
            if (assetFileFolder != null) {
                if (!assetFileFolder.isDirectory) {
                    if (!assetFileFolder.mkdirs()) {
                        return false
                    }
                }

                try {
                    assetFile.writeBytes(data)
                    return true
                } catch (e: IOException) {
                    // a partly written file is removed
                    assetFile.delete()
                }
            }
        }

        return false
    }

    fun getStorageDirectory(context: Context): File? {
        // Null when the cache directory is unavailable.
        val cacheDir = AssetCache.getCacheDirectory(context) ?: return null
        return File(cacheDir, this.subdirectoryName)
    }
}
