/*
 * Describes one game entry that can be built from JSON, written back to JSON, or passed between
 * Android components as a Parcelable. The JSON constructor and toJson share the same keys, with
 * the Android store link nested under appStoreLinks, so an entry survives a round trip. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Localized names
 * come from the shared localization service under a key built from the name, and equality and
 * hashing cover all six fields.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONObject

class IdSystem private constructor(
        val name: String,
        val isNew: Boolean,
        val appStoreLink: String?,
        val deepLink: String?,
        val seasonPassDeepLink: String?,
        val season: IdSeason?
) : KParcelable {

    /**
     * Reading order mirrors writeToParcel; swapping any two reads shifts every later value. The
     * name is asserted non-null because writeToParcel always writes a non-null name.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            ParcelCompat.readBoolean(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(IdSeason::class.java.classLoader))

    /**
     * Only system is required; a missing or non-boolean new becomes false, and a missing, null or
     * non-string link becomes null instead of throwing.
     */
    constructor(data: JSONObject) : this(
        data.getString("system"),
        data.opt("new") as? Boolean ?: false,
        data.optJSONObject("appStoreLinks")?.opt("android") as? String,
        data.opt("deeplink") as? String,
        data.opt("seasonPassDeeplink") as? String,
        data.optJSONObject("season")?.let(::IdSeason)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        ParcelCompat.writeBoolean(parcel, isNew)
        parcel.writeString(appStoreLink)
        parcel.writeString(deepLink)
        parcel.writeString(seasonPassDeepLink)
        // The season goes in with its class name, and the parcel constructor reads it back using
        // IdSeason's class loader.
        parcel.writeParcelable(season, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSystem> = IdSystemCreator()

        /**
         * Array elements that are not JSON objects are skipped, but an object lacking system still
         * throws from the constructor.
         */
        fun fromJsonArray(data: JSONArray): List<IdSystem> {
            val array = mutableListOf<IdSystem>()
            for (i in 0 until data.length()) {
                val idSystem = data.optJSONObject(i)?.let { IdSystem(it) }

                if (idSystem != null) {
                    array.add(idSystem)
                }
            }
            return array
        }
    }

     /**
      * Looks up game_name_ followed by the name and falls back to the raw name when the returned
      * text is empty.
      */
     fun getLocalizedName(): String {
         val sharedServices = SupercellId.sharedServices
         return  sharedServices.localization.getLocalizedText("game_name_$name").ifEmpty { name }
     }

    /**
     * Unlike getLocalizedName, gives an empty string rather than the raw name when the lookup
     * returns null.
     */
    fun getLocalizedNameOrEmpty(): String {
        val sharedServices = SupercellId.sharedServices
        return  sharedServices.localization.getLocalizedString("game_name_$name") ?: ""
    }

    /**
     * putOpt omits null values and appStoreLinks is added only when a link exists, matching what
     * the JSON constructor treats as absent.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("system", name)
            put("new", isNew)
            appStoreLink?.let {
                val appStoreLinks = JSONObject()
                appStoreLinks.put("android", it)
                put("appStoreLinks", appStoreLinks)
            }
            putOpt("deeplink", deepLink)
            putOpt("seasonPassDeeplink", seasonPassDeepLink)
            putOpt("season", season?.toJson())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdSystem) return false

        return name == other.name &&
                isNew == other.isNew &&
                appStoreLink == other.appStoreLink &&
                deepLink == other.deepLink &&
                seasonPassDeepLink == other.seasonPassDeepLink &&
                season == other.season
    }

    /**
     * Combines the same six fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (if (isNew) 1 else 0)
        result = 31 * result + (appStoreLink?.hashCode() ?: 0)
        result = 31 * result + (deepLink?.hashCode() ?: 0)
        result = 31 * result + (seasonPassDeepLink?.hashCode() ?: 0)
        result = 31 * result + (season?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "IdSystem(name=$name, isNew=$isNew, appStoreLink=$appStoreLink, deepLink=$deepLink, seasonPassDeepLink=$seasonPassDeepLink, season=$season)"
}
