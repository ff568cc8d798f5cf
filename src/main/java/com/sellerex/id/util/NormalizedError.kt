/*
 * Turns exceptions into a player-facing error that can travel in a Parcel. from picks the kind by
 * exception class, and the code string alone builds the three localization keys. The parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import java.io.IOException

/**
 * An error as the player sees it: its kind, the code that names it (also what the game is told),
 * and the localization keys of its title, text and button.
 */
data class NormalizedError(
    val type: Type,
    val message: String,
    val replacement: Pair<String, String>? = null
) : Parcelable {
    enum class Type { INTERNAL_ERROR, SESSION_EXPIRED, INVALID_USER_ID, SHOP_ERROR, NETWORK_ERROR, SERVER_ERROR }

    /**
     * A null first string means there is no replacement, so the second string is read only when
     * the first is present, just as writeToParcel skips it.
     */
    constructor(parcel: Parcel) : this(
        Type.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()?.let { it to parcel.readString()!! }
    )

    /**
     * Example: message "network" gives api_error_network_title, api_error_network and
     * api_error_network_btn.
     */
    val titleKey: String get() = "api_error_${message}_title"
    val textKey: String get() = "api_error_$message"
    val buttonKey: String get() = "api_error_${message}_btn"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(message)
        parcel.writeString(replacement?.first)
        replacement?.let { parcel.writeString(it.second) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NormalizedError> = NormalizedErrorCreator()

        /**
         * The first matching branch wins; a server error puts its response code into replacement,
         * e.g. 503 gives ("code", "503").
         */
        fun from(e: Exception): NormalizedError = when (e) {
            is ApiError -> fromMessage(e.code)
            is ApiServerException -> NormalizedError(Type.SERVER_ERROR, "server", "code" to e.responseCode.toString())
            is IOException -> NormalizedError(Type.NETWORK_ERROR, "network")
            else -> NormalizedError(Type.INTERNAL_ERROR, "generic")
        }

        /** An error code from the server, as ApiError carries it. */
        fun fromMessage(code: String): NormalizedError = NormalizedError(when (code) {
            "session_expired", "invalid_token" -> Type.SESSION_EXPIRED
            "invalid_user_id", "user_not_found" -> Type.INVALID_USER_ID
            "inventory_full", "not_enough_items", "item_not_found" -> Type.SHOP_ERROR
            else -> Type.INTERNAL_ERROR
        }, code)
    }
}
