/*
 * Pairs a system name with an optional username, parsed from JSON or carried in a Parcel. The
 * Parcel constructor reads system and then username, matching writeToParcel.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.util.KParcelable

import org.json.JSONObject

data class IdPresenceStatus private constructor(
    val system: String,
    val username: String?,
) : KParcelable {
    internal constructor(parcel: Parcel) : this(
        system = parcel.readString()!!,
        username = parcel.readString(),
    )

    /**
     * getString throws a JSONException without "system", and a non-string username becomes null.
     */
    internal constructor(jsonObject: JSONObject) : this(
        system = jsonObject.getString("system"),
        username = jsonObject.opt("username") as? String,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(system)
        dest.writeString(username)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdPresenceStatus> = IdPresenceStatusCreator()
    }
}
