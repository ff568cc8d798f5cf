/*
 * Holds one connected system entry, built from JSON, turned back into JSON through json, and
 * passed between Android components in a Parcel. Only game is required. Each other field is null
 * when the JSON lacks it or holds another type, and null fields are left out of json. The Parcel
 * constructor must read the fields in the order writeToParcel writes them.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.util.KParcelable

import org.json.JSONArray
import org.json.JSONObject

data class IdConnectedSystem private constructor(
    val game: String,
    val username: String?,
    val progress: List<String>?,
    val score: Int?,
    val seasonPassActive: Boolean?,
) : KParcelable {

    /**
     * getString throws a JSONException when "system" is missing, and a non-string progress entry
     * becomes "", so ["a", 3] gives ["a", ""].
     */
    internal constructor(jsonObject: JSONObject) : this(
        game = jsonObject.getString("system"),
        username = jsonObject.opt("username") as? String,
        progress = jsonObject.optJSONArray("progress")?.run {
            (0 until length()).map { opt(it) as? String ?: ""}
        },
        score = jsonObject.opt("score") as? Int,
        seasonPassActive = jsonObject.opt("seasonPassActive") as? Boolean,
    )

    internal val json: JSONObject get() = JSONObject().also {
        it.put("system", game)
        username?.also { value -> it.put("username", value) }
        progress?.also { value -> it.put("progress", JSONArray().apply {
            value.forEach { p -> put(p) }
        }) }
        score?.also { value -> it.put("score", value) }
        seasonPassActive?.also { value -> it.put("seasonPassActive", value) }
    }

    internal constructor(parcel: Parcel) : this(
        game = parcel.readString()!!,
        username = parcel.readString(),
        progress = parcel.createStringArrayList(),
        score = parcel.readValue(null) as? Int,
        seasonPassActive = parcel.readValue(null) as? Boolean,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(game)
        dest.writeString(username)
        dest.writeStringList(progress)
        dest.writeValue(score)
        dest.writeValue(seasonPassActive)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdConnectedSystem> = IdConnectedSystemCreator()

        /**
         * Entries that are not JSON objects are skipped, so the result can be shorter than data.
         */
        internal fun fromJsonArray(data: JSONArray): List<IdConnectedSystem> = (0 until data.length()).mapNotNull { data.optJSONObject(it)?.let(::IdConnectedSystem) }
    }
}
