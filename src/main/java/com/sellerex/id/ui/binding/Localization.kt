package com.sellerex.id.ui.binding

import android.content.Context
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.MainThreadRunner
import com.sellerex.id.util.async
import org.json.JSONObject

/**
 * The texts by key of one language. The server's localization file of a language is a JSON object
 * of key to text; it is stored under Localizations/<language>.
 */
internal class Localization(appContext: Context) : AssetFileStore(appContext) {
    /**
     * The texts of the language and, for a language other than English, the stored English texts
     * that stand in for keys the language lacks.
     */
    class Data(val texts: Map<String, String>, val fallbackTexts: Map<String, String>)

    override val subdirectoryName: String
        get() = "Localizations"

    @Volatile
    var language: String? = null
        private set

    /**
     * Null until the stored texts of the language have been read.
     */
    @Volatile
    var current: Data? = null

    /**
     * Receivers of keys not yet known, delivered once a read or a download brings the key.
     */
    private val receivers = mutableMapOf<String, MutableList<(String) -> Unit>>()

    /**
     * Texts read in the background become current on the main thread; only the latest read counts.
     */
    val updates = AsyncDiffer<Data>({ data -> publish(data) }, { })

    fun setLanguage(language: String) {
        if (language != this.language) {
            this.language = language
            reload()
        }
    }

    /**
     * Empty when neither the language nor English has the key.
     */
    fun getText(key: String): String = findText(key) ?: ""

    /**
     * Only the language's own text; empty when the language lacks the key.
     */
    fun getString(key: String): String = current?.texts?.get(key) ?: ""

    private fun findText(key: String): String? = current?.let { it.texts[key] ?: it.fallbackTexts[key] }

    fun loadString(key: String, receiver: (String) -> Unit) {
        val text = synchronized(receivers) {
            findText(key) ?: null.also { receivers.getOrPut(key) { mutableListOf() }.add(receiver) }
        }
        text?.let { MainThreadRunner.run { receiver(it) } }
    }

    /**
     * A new file of the language, or of English, is read again at once.
     */
    override fun saveAsset(assetName: String, data: ByteArray): Boolean =
            super.saveAsset(assetName, data).also { saved ->
                if (saved && (assetName == language || assetName == "en")) {
                    reload()
                }
            }

    private fun reload() {
        val language = language ?: return
        updates.submit(async {
            Data(readTexts(language), if (language != "en") readTexts("en") else emptyMap())
        })
    }

    private fun readTexts(language: String): Map<String, String> {
        val file = getAssetFile(language)?.takeIf { it.isFile } ?: return emptyMap()
        val json = JSONObject(file.readText())
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    private fun publish(data: Data) {
        val delivered = synchronized(receivers) {
            current = data
            receivers.keys.filter { findText(it) != null }.map { key -> key to receivers.remove(key).orEmpty() }
        }
        delivered.forEach { (key, list) ->
            val text = findText(key) ?: return@forEach
            list.forEach { it(text) }
        }
    }
}
