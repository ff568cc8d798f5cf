/*
 * Carries login details (an optional email and phone, plus remember and loginRequestSent flags)
 * between Android Parcels and JSON. The Parcel and JSON constructors read back what writeToParcel
 * and toJSONObject write, and the companion factories delegate to CREATOR to build a pending login
 * with one contact set.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONObject

data class IdLoginDetails(
    val email: String?,
    val phone: String?,
    val remember: Boolean,
    val loginRequestSent: Boolean,
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes (email, phone, remember, loginRequestSent);
     * reordering either side silently swaps values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        remember = ParcelCompat.readBoolean(parcel),
        loginRequestSent = ParcelCompat.readBoolean(parcel)
    )

    /**
     * Using opt with a safe cast means missing keys or wrong value types yield null strings and
     * false flags rather than exceptions.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        remember = (jsonObject.opt("remember") as? Boolean) ?: false,
        loginRequestSent = (jsonObject.opt("loginRequestSent") as? Boolean) ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        ParcelCompat.writeBoolean(parcel, remember)
        ParcelCompat.writeBoolean(parcel, loginRequestSent)
    }

    override fun describeContents(): Int = 0

    fun toJSONObject(): JSONObject {
        val data = JSONObject()
        // A null email or phone removes the key instead of storing it, which the JSON constructor
        // reads back as null.
        data.put("email", email)
        data.put("phone", phone)
        data.put("remember", remember)
        data.put("loginRequestSent", loginRequestSent)
        return data
    }

    companion object {
        @JvmField
        val CREATOR = IdLoginDetailsCreator()

        /**
         * Both factories set loginRequestSent to true and leave the other contact null; for
         * example, newPendingLoginWithEmail(e, false) gives (e, null, false, true).
         */
        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return CREATOR.createWithEmail(email, remember)
        }

        @JvmStatic
        fun newPendingLoginWithPhone(phone: String, remember: Boolean): IdLoginDetails {
            return CREATOR.createWithPhone(phone, remember)
        }
    }

    class IdLoginDetailsCreator : Parcelable.Creator<IdLoginDetails> {
        override fun createFromParcel(source: Parcel): IdLoginDetails {
            return IdLoginDetails(source)
        }

        override fun newArray(size: Int): Array<IdLoginDetails?> {
            return arrayOfNulls(size)
        }

        fun createWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(email, null, remember, true)
        }

        fun createWithPhone(phone: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(null, phone, remember, true)
        }
    }
}
