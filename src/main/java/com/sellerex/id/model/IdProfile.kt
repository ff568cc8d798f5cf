/*
 * Represents a profile, built either from a JSON object or from a Parcel, and written back to a
 * Parcel in the same field order that the Parcel constructor reads. The name and the avatar each
 * have a change-allowed date, and canChangeName and canChangeAvatar compare those dates with the
 * current time. When an instance is built, the connected systems are indexed by game and matched
 * to the available systems by name to produce systemEntries. Deciding whether the profile is
 * complete is handed to OnboardingValidator.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.ui.onboarding.OnboardingValidator
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class IdProfile constructor(
   val scid: String,
   val name: String?,
   val nameChangeAllowed: Date,
   val avatarImage: String?,
   val avatarChangeAllowed: Date,
   val qrCodeURL: String?,
   val universalLink: String,
   val forcedOfflineStatus: Boolean,
   val blockIncomingFriendRequests: Boolean,
   val availableSystems: List<IdSystem>,
   val connectedSystems: List<IdConnectedSystem>
) : KParcelable
{
    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<IdProfile> = object : Parcelable.Creator<IdProfile>
        {
            override fun createFromParcel(parcel: Parcel): IdProfile = IdProfile(parcel)

            override fun newArray(size: Int): Array<IdProfile?> = arrayOfNulls(size)
        }

        // Only integer timestamps are accepted; anything else falls back to the current time.
        private fun allowedDate(json: JSONObject?, key: String): Date
        {
            // If the object is null or the key is absent, opt yields null and the current time is
            // used, so the matching canChange check is true at once.
            when (val value = json?.opt(key))
            {
                is Int -> return Date(value.toLong())
                is Long -> return Date(value)
            }
            return Date()
        }
    }

    // associateBy keeps the last entry when two connected systems share a game.
    private val connectedSystemsById = connectedSystems.associateBy { it.game }

    // Entries follow the order of availableSystems, with a null connection where no game matches;
    // connected systems whose game is not listed as available are left out.
    val systemEntries: List<IdGame> = availableSystems.map { IdGame(it.name, it, connectedSystemsById[it.name]) }

    // Reads must follow writeToParcel's order exactly. The !! calls rely on writeToParcel always
    // writing non-null scid, universalLink and lists.
    constructor(parcel: Parcel) : this(
       scid = parcel.readString()!!,
       name = parcel.readString(),
       nameChangeAllowed = Date(parcel.readLong()),
       avatarImage = parcel.readString(),
       avatarChangeAllowed = Date(parcel.readLong()),
       qrCodeURL = parcel.readString(),
       universalLink = parcel.readString()!!,
       forcedOfflineStatus = ParcelCompat.readBoolean(parcel),
       blockIncomingFriendRequests = ParcelCompat.readBoolean(parcel),
       availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!,
       connectedSystems = parcel.createTypedArrayList(IdConnectedSystem.CREATOR)!!
    )

    // A missing scid, universalLink, forcedOfflineStatus or system array throws JSONException. The
    // other fields accept absence or a wrong type through as? casts, and
    // blockIncomingFriendRequests defaults to false.
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
       scid = data.getString("scid"),
       name = data.optJSONObject("name")?.opt("name") as? String,
       nameChangeAllowed = allowedDate(data.optJSONObject("name"), "changeAllowed"),
       avatarImage = data.optJSONObject("avatarImage")?.opt("image") as? String,
       avatarChangeAllowed = allowedDate(data.optJSONObject("avatarImage"), "changeAllowed"),
       qrCodeURL = (data.opt("qrCodeURL") as? String),
       universalLink = data.getString("universalLink"),
       forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
       blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
       availableSystems = IdSystem.fromJsonArray(data.getJSONArray("availableSystems")),
       connectedSystems = IdConnectedSystem.fromJsonArray(data.getJSONArray("connectedSystems"))
    )

    // Returns true once the current time reaches or passes nameChangeAllowed; an equal time counts
    // as allowed.
    fun canChangeName(): Boolean = !Date().before(nameChangeAllowed)

    fun canChangeAvatar(): Boolean = !Date().before(avatarChangeAllowed)

    fun isProfileComplete(): Boolean = OnboardingValidator.isComplete(name, avatarImage)

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(scid)
        dest.writeString(name)
        dest.writeLong(nameChangeAllowed.time)
        dest.writeString(avatarImage)
        dest.writeLong(avatarChangeAllowed.time)
        dest.writeString(qrCodeURL)
        dest.writeString(universalLink)
        ParcelCompat.writeBoolean(dest, forcedOfflineStatus)
        ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
        // Each typed list pairs with a createTypedArrayList call that uses the element's CREATOR.
        dest.writeTypedList(availableSystems)
        dest.writeTypedList(connectedSystems)
    }

    override fun describeContents(): Int = 0
}
