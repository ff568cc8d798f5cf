/*
 * Holds a pending registration (an optional email or phone and a marketing-consent flag) that
 * converts to and from Android Parcels and JSON. Each reader mirrors its writer's field order and
 * keys, and the companion factories build an instance through CREATOR with one contact set.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val phone: String?,
    val acceptMarketing: Boolean
) : Parcelable {
    /**
     * acceptMarketing is parcelled as one byte, 1 for true and 0 for false; on reading, any
     * non-zero byte counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        acceptMarketing = parcel.readByte() != 0.toByte()
    )

    /**
     * A missing key or a non-Boolean acceptMarketing value becomes false, and non-string contacts
     * become null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        acceptMarketing = (jsonObject.opt("acceptMarketing") as? Boolean) ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeByte((if (acceptMarketing) 1 else 0).toByte())
    }

    override fun describeContents(): Int = 0

    fun toJSONObject(): JSONObject {
        val data = JSONObject()
        // Null contacts remove their keys rather than storing a value.
        data.put("email", email)
        data.put("phone", phone)
        data.put("acceptMarketing", acceptMarketing)

        return data
    }

    companion object {
        @JvmField
        val CREATOR = IdPendingRegistrationCreator()

        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return CREATOR.createWithEmail(email, acceptMarketing)
        }

        /**
         * Takes no consent flag, so phone registrations always start with acceptMarketing false.
         */
        @JvmStatic
        fun initWithPhone(phone: String): IdPendingRegistration {
            return CREATOR.createWithPhone(phone)
        }
    }

    class IdPendingRegistrationCreator : Parcelable.Creator<IdPendingRegistration> {
        override fun createFromParcel(source: Parcel): IdPendingRegistration {
            return IdPendingRegistration(source)
        }

        override fun newArray(size: Int): Array<IdPendingRegistration?> {
            return arrayOfNulls(size)
        }

        fun createWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return IdPendingRegistration(email, null, acceptMarketing)
        }

        fun createWithPhone(phone: String): IdPendingRegistration {
            return IdPendingRegistration(null, phone, false)
        }
    }
}
