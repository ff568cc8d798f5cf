/*
 * Keeps expected and local asset hashes for the device density and language. updateFromHashes
 * replaces the expected map from a server JSON, and loadAsset picks a localized or plain drawable
 * name and asks the drawable cache for it. storeDownloadedAsset routes downloaded bytes to the
 * localization, audio, video or drawable store. Each successful store records an MD5 in
 * localAssets and persists it, and outdatedAssets compares the two maps.
 */
package com.sellerex.id.ui.binding

import android.content.Context
import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.async
import com.sellerex.id.util.plusOptional
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal class RemoteAssetManager(initialContext: Context) {

  /**
   * Path to the hex MD5 of the bytes last saved there; filled by storeDownloadedAsset and
   * persisted by saveHashes.
   */
  internal val localAssets = ConcurrentHashMap<String, String>()
  /**
   * Expected hashes keyed by prefixed path; empty until updateFromHashes replaces the map whole.
   */
  private var hashes: Map<String, String> = emptyMap()

  internal val density: ScreenDensity
  internal val appContext: Context
  internal val cache: AssetCache<Drawable>
  internal val audioStore: AudioFileStore
  internal val videoStore: VideoFileStore
  internal val localization: Localization

  init {
    this.appContext = initialContext.applicationContext
    this.density = ScreenDensity
        .fromDensityDpi(appContext.resources.displayMetrics.densityDpi)
    this.cache = DrawableAssetCache(this, appContext)
    this.localization = Localization(appContext)
    this.audioStore = AudioFileStore(appContext)
    this.videoStore = VideoFileStore(appContext)

    async(RemoteAssetManagerLoader(this))
  }

  /**
   * Expected keys whose local hash is absent or different: with hashes {a:1, b:2} and localAssets
   * {a:1}, the result is [b].
   */
  val outdatedAssets: List<String>
    get() {
      val outdatedAssets = ArrayList<Map.Entry<String, String>>()

      val currentHashes = hashes
      for ((key, value) in currentHashes) {
        val currentHash = localAssets[key]
        if (currentHash != value) {
          outdatedAssets.add(java.util.AbstractMap.SimpleEntry(key, value))
        }
      }

      return outdatedAssets.map{it.key}
    }

  val language: String
    get() = localization.language ?: "en"

  /**
   * While no hashes are known, every asset counts as listed.
   */
  internal fun isListedAsset(key: String): Boolean {
    val hashKey = "/Android/${this.density.directoryName}/$key"
    return this.hashes.isEmpty() || this.hashes.containsKey(hashKey)
  }

  fun loadAsset(assetName: String, receiver: (Drawable, AssetLocation) -> Unit) {
    val language = SupercellId.sharedServices.config.language
        .toLowerCase(Locale.ENGLISH)


    if (isListedAsset(assetName)) {
      // Only a dot that is neither first nor last marks an extension, and indexOf finds the first
      // dot. So logo.png with language fr becomes logo.fr.png, while .png, logo. and logo give no
      // localized name.
      var countryCodeLocationIndex: Int? = assetName.indexOf(".")

      // make optional int
      countryCodeLocationIndex = if (countryCodeLocationIndex != null && countryCodeLocationIndex > 0 && countryCodeLocationIndex < assetName.length - 1) countryCodeLocationIndex else null
      val localizedAssetName = if (countryCodeLocationIndex != null) {
        val assetNameWithoutExtension = assetName.substring(0, countryCodeLocationIndex)
        val assetNameExtension = assetName.substring(countryCodeLocationIndex + 1)
        val assetNameWithCountry = "$assetNameWithoutExtension.$language.$assetNameExtension"

        if (isListedAsset(assetNameWithCountry)) {
          assetNameWithCountry
        } else {
          null
        }
      } else {
        null
      }

      // The localized name goes along only if it is listed too, with assetName as the fallback
      // key; an unlisted asset makes no request here.
      cache.requestAsset(localizedAssetName, assetName, receiver)
    }
  }

  fun loadLocalizedString(key: String, receiver: (String) -> Unit) {
    localization.loadString(key, receiver)
  }

  fun getLocalizedString(key: String): String {
    return localization.getString(key)
  }

  fun getLocalizedText(key: String): String {
    return localization.getText(key)
  }

  fun setLanguage(language: String) {
    localization.setLanguage(language)
  }

  @Throws(JSONException::class)
  fun updateFromHashes(hashes: JSONObject) {
    // RemoteAssets is required and throws JSONException when missing; deeper sections are optional
    // and just add no hashes.
    val assetsDirectory = hashes.getJSONObject("RemoteAssets")
    val androidHashes = assetsDirectory.optJSONObject("Android")

    val stringHashes = androidHashes?.optJSONObject(density.directoryName)?.let { dict ->
      val hashDict = mutableMapOf<String, String>()

      for (key in dict.keys()) {
        hashDict["/Android/${density.directoryName}/$key"] = dict.getString(key)
      }

      return@let hashDict
    }

    val localizationHashes = assetsDirectory.optJSONObject("Localizations")

    val currentLanguage = localization.language
    // The current language is kept only if the localization hashes list it. Otherwise, or with no
    // current language, en is used: for example, de with only en and fr listed becomes en.
    val language = if (currentLanguage != null) {
      localizationHashes?.keys()?.asSequence()?.firstOrNull{ it == currentLanguage } ?: "en"
    } else {
      "en"
    }

    setLanguage(language)

    val languageHashes = localizationHashes?.optJSONObject(language)?.let { dict ->
      val hashDict = mutableMapOf<String, String>()

      for (key in dict.keys()) {
        hashDict["/Localizations/$language/$key"] = dict.getString(key)
      }

      return@let hashDict
    }

    val audioHashes = androidHashes?.optJSONObject("Audio")?.let { dict ->
      val hashDict = mutableMapOf<String, String>()

      for (key in dict.keys()) {
        hashDict["/${audioStore.subdirectoryName}/$key"] = dict.getString(key)
      }

      return@let hashDict
    }

    val videoHashes = androidHashes?.optJSONObject("Video")?.let { dict ->
      val hashDict = mutableMapOf<String, String>()

      for (key in dict.keys()) {
        hashDict["/${videoStore.subdirectoryName}/$key"] = dict.getString(key)
      }

      return@let hashDict
    }

    // The four maps are combined through plusOptional into a new map that replaces hashes before
    // removeInvalidReceivers runs with HashUpdateCallback.
    this.hashes = emptyMap<String, String>()
        .plusOptional(stringHashes)
        .plusOptional(languageHashes)
        .plusOptional(audioHashes)
        .plusOptional(videoHashes)
    cache.removeInvalidReceivers(HashUpdateCallback(this))
  }

  fun storeDownloadedAsset(bytes: ByteArray?, assetPath: String) {
    // Routing goes by path components, checked in this order. /Android/Audio/click.ogg splits into
    // four parts ['', Android, Audio, click.ogg], passes the size check and goes to the audio
    // store rather than the drawable cache.
    val pathComponents = assetPath.split("/")

    if (bytes == null) {
      return
    }

    try {
      if (pathComponents.contains("Localizations") && pathComponents.size > 3) {
        // Localizations are saved under the language component that follows it, not under the file
        // name.
        val language = pathComponents[pathComponents.indexOf("Localizations") + 1]
        if (!localization.saveAsset(language, bytes)) {
          return
        }
      } else if (pathComponents.contains("Audio") && pathComponents.size > 3) {
        if (!audioStore.saveAsset(pathComponents.last(), bytes)) {
          return
        }
        audioStore.getAssetFile(pathComponents.last())?.let {
          SupercellId.sharedServices.soundPlayer.load(it)
        }
      } else if (pathComponents.contains("Video") && pathComponents.size > 3) {
        if (!videoStore.saveAsset(pathComponents.last(), bytes)) {
          return
        }
      } else if (pathComponents.contains("Android") && pathComponents.size > 3) {
        if (!cache.saveAsset(pathComponents.last(), bytes)) {
          return
        }
      } else {
        return
      }

      // Reached only after a successful save; each digest byte becomes two hex digits, giving a
      // 32-character hash.
      val digestInstance = MessageDigest.getInstance("MD5")
      val digest = digestInstance.digest(bytes)

      var sb = StringBuilder()
      for (b in digest) {
        sb.append(String.format("%02x", b))
      }

      val hash = sb.toString()

      localAssets.put(assetPath, hash)
      saveHashes()
    } catch (e: IOException) {
      // a failed write leaves the stored hashes unchanged
    }
  }

  /**
   * Rewrites the whole preferences file from localAssets: clear, then put every entry, committed
   * asynchronously by apply.
   */
  internal fun saveHashes() {
    val preferences = appContext
        .getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE)
    val editor = preferences.edit()
    editor.clear()

    for ((key, value) in localAssets) {
      editor.putString(key, value)
    }

    editor.apply()
  }

  companion object
}
