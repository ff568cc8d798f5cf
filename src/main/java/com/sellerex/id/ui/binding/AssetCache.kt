/*
 * Keeps decoded assets of type T in memory and in a folder under the app's code cache directory,
 * with subclasses supplying the folder name and the decoder. requestAsset looks in memory and then
 * on disk, preferring the localized name over the base name. When no localized copy is found, it
 * leaves the callback as a waiting receiver. Later, saveAsset writes the downloaded bytes, decodes
 * them once, caches the result and hands it to every receiver waiting on that name. The listeners
 * map is only touched while holding its own lock.
 */
package com.sellerex.id.ui.binding

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sellerex.id.util.MainThreadRunner
import com.sellerex.id.util.async
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

abstract class AssetCache<T>(private val appContext: Context) {
    /**
     * One waiting callback, filed under both of its names; equality covers all three fields, so
     * re-adding the same callback for the same names leaves a set unchanged.
     */
    class MissingAssetData<C>(val localizedAssetName: String?, val assetName: String, val receiver: C) {
        override fun equals(other: Any?) = if (this === other) {
            true
        } else if (other is MissingAssetData<*>) {
            localizedAssetName == other.localizedAssetName && assetName == other.assetName && receiver == other.receiver
        } else {
            false
        }

        override fun hashCode(): Int {
            var hash = localizedAssetName.hashCode()
            hash = hash * 31 + assetName.hashCode()
            hash = hash * 31 + if (receiver != null) receiver.hashCode() else 0

            return hash
        }

        override fun toString() = "MissingAssetData(localizedAssetName=$localizedAssetName, assetName=$assetName, receiver=$receiver)"
    }

    abstract val folderName: String

    abstract fun decode(assetName: String, inputStream: InputStream): T

    val cache = ConcurrentHashMap<String, T>()
    /**
     * Maps an asset name to the receivers waiting for it; a receiver with a localized name sits in
     * both its localized set and its base set.
     */
    private val listeners = mutableMapOf<String, MutableSet<MissingAssetData<(T, AssetLocation) -> Unit>>>()
    val assetNames: Set<String>
        get() { synchronized(listeners) { return listeners.keys.toSet() } }

    private fun notifyReceivers(assetName: String, result: T) {
        synchronized(listeners) {
            listeners[assetName]?.let { receivers ->
                if (receivers.isNotEmpty()) {
                    val mainLooper = Looper.getMainLooper()
                    // Calls receivers directly when already on the main looper, otherwise posts
                    // one task per receiver to it.
                    if (Looper.myLooper() == mainLooper) {
                        receivers.forEach { receiver -> receiver.receiver(result, AssetLocation.EXTERNAL) }
                    } else {
                        val handler = Handler(mainLooper)
                        receivers.forEach { receiver -> handler.post(NotifyReceiverTask(receiver, this, assetName, result)) }
                    }

                    // Receivers reached through their localized name are also dropped from their
                    // base name's set, so a later base download does not call them a second time.
                    receivers.filter { it.localizedAssetName == assetName }.forEach { receiver ->
                        listeners[receiver.assetName]?.remove(receiver)
                    }

                    // The emptied set stays in the map, so hasReceivers keeps reporting true for
                    // this name.
                    receivers.clear()
                }
            }
        }
    }

    private fun putCache(result: T, cacheKey: String) {
        cache[cacheKey] = result
    }

    fun saveAsset(assetName: String, data: ByteArray): Boolean {
        try {
            return writeFile(assetName, data)
        } finally {
            // The finally block runs even when writeFile returns false or throws, so waiting
            // receivers still get the decoded bytes; decoding is skipped when nobody waits.
            if (hasReceivers(assetName)) {
                val result = decode(assetName, ByteArrayInputStream(data))
                putCache(result, assetName)
                notifyReceivers(assetName, result)
            }
        }
    }

    /**
     * Example: localized "de/x" is not in memory and "x" is. onFound first gets x as TRANSIENT,
     * then "de/x" is read from disk. If that file exists it is delivered as INTERNAL; otherwise
     * the callback waits for saveAsset.
     */
    fun requestAsset(localizedAssetName: String?, assetName: String, onFound: (T, AssetLocation) -> Unit, onMissing: ((String) -> Unit)? = null) {
        val cached = localizedAssetName?.let { cache[it] }
        if (cached != null) {
            MainThreadRunner.run {
                onFound(cached, AssetLocation.TRANSIENT)
            }
        } else {
            cache[assetName]?.let { cached ->
                MainThreadRunner.run {
                    onFound(cached, AssetLocation.TRANSIENT)
                }

                // With no localized name the memory hit is final; otherwise the disk may still
                // hold a localized copy.
                if (localizedAssetName == null) {
                    return
                }
            }

            async {
                val localizedAsset = localizedAssetName?.let { name ->
                    readAsset(name)?.also { cache[name] = it }
                }
                if (localizedAsset != null) {
                    MainThreadRunner.run {
                        onFound(localizedAsset, AssetLocation.INTERNAL)
                    }
                } else {
                    // Skips the disk read when the base asset was already delivered from memory.
                    if (!cache.containsKey(assetName)) {
                        readAsset(assetName)?.let { asset ->
                            cache[assetName] = asset
                            MainThreadRunner.run {
                                onFound(asset, AssetLocation.INTERNAL)
                            }
                        }
                    }

                    // Delivered later by saveAsset once the asset has been downloaded
                    addReceiver(localizedAssetName, assetName, onFound)
                }
            }
        }
    }

    /**
     * Drops whole receiver sets whose asset name fails validate; a receiver filed under two names
     * stays in any set whose name passes.
     */
    fun removeInvalidReceivers(validate: (String) -> Boolean) {
        synchronized(listeners) {
            val invalidAssetNames = listeners.keys.filter { !validate(it) }

            invalidAssetNames.forEach {
                listeners.remove(it)
            }
        }
    }

    /**
     * Null when the code cache directory is unavailable, which makes readAsset return null and
     * writeFile return false.
     */
    private fun getAssetFile(assetName: String) = getCacheDirectory(appContext)?.let { File(it, "${folderName}/$assetName") }

    private fun writeFile(assetName: String, data: ByteArray): Boolean {
        getAssetFile(assetName)?.let {
            it.parentFile?.let { parentDirectory ->
                return parentDirectory.run {
                    // Creates missing parent folders; if mkdirs fails, false is returned and
                    // nothing is written.
                    isDirectory || mkdirs()
                } && try {
                    it.writeBytes(data)
                    true
                } catch (exception: IOException) {
                    // Removes a partially written file so readAsset cannot decode it, then
                    // rethrows.
                    it.delete()
                    throw exception
                }
            }
        }

        return false
    }

    internal fun readAsset(assetName: String) = getAssetFile(assetName)?.let { file ->
        if (file.isFile) {
            // Decode exceptions reach the caller, and the stream is closed either way.
            file.inputStream().use { decode(assetName, it) }
        } else {
            null
        }
    }

    private fun hasReceivers(assetName: String) = synchronized(listeners) {
        listeners.containsKey(assetName)
    }

    fun addReceiver(localizedAssetName: String?, assetName: String, onFound: (T, AssetLocation) -> Unit) {
        synchronized(listeners) {
            // Filed under both names so a download of either the localized or the base asset
            // reaches it.
            val newMissingAsset = MissingAssetData(localizedAssetName, assetName, onFound)

            localizedAssetName?.let {
                listeners.getOrPut(it) { mutableSetOf() }.add(newMissingAsset)
            }

            listeners.getOrPut(assetName) { mutableSetOf() }.add(newMissingAsset)
        }
    }

    companion object {
        fun getCacheDirectory(context: Context) = androidx.core.content.ContextCompat.getCodeCacheDir(context)?.let { File(it, "supercellid") }
    }
}
