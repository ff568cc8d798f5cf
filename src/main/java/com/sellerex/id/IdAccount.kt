package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONArray
import org.json.JSONObject

/**
 * A stored sign-in: the ID and its token, how the player signed in (email or phone), the game's
 * player id, and whether the player asked to be remembered.
 */
data class IdAccount(
    val supercellId: String,
    val scidToken: String?,
    val email: String?,
    val phone: String?,
    val playerId: String?,
    val rememberMe: Boolean
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    constructor(json: JSONObject) : this(
        json.getString("supercellId"),
        json.opt("scidToken") as? String,
        json.opt("email") as? String,
        json.opt("phone") as? String,
        json.opt("playerId") as? String,
        json.optBoolean("rememberMe")
    )

    /** Only an account that holds an ID token has a profile to show. */
    val canShowProfile: Boolean
        get() = !scidToken.isNullOrEmpty()

    fun emailOrPhoneNumber(): String? = email ?: phone

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supercellId)
        parcel.writeString(scidToken)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(playerId)
        ParcelCompat.writeBoolean(parcel, rememberMe)
    }

    override fun describeContents(): Int = 0

    fun toJSONObject(): JSONObject = JSONObject()
        .put("supercellId", supercellId)
        .put("scidToken", scidToken)
        .put("email", email)
        .put("phone", phone)
        .put("playerId", playerId)
        .put("rememberMe", rememberMe)

    companion object {
        @JvmField
        val CREATOR = IdAccountCreator()

        /** Entries that are not accounts are skipped. */
        fun listFromJson(text: String): List<IdAccount> = try {
            JSONArray(text).let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::IdAccount) } }
        } catch (e: Exception) {
            emptyList()
        }

        fun listToJson(accounts: List<IdAccount>): String = JSONArray(accounts.map { it.toJSONObject() }).toString()
    }
}
