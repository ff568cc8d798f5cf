/*
 * Models relationship state as a sealed hierarchy: a Strangers singleton, plus three Acquaintance
 * subclasses that each carry a timestamp. fromJson maps the status string to
 * RelationshipStatusType and requires a timestamp for every Acquaintance kind. Parcelling writes
 * the type name first, then the timestamp only for Acquaintances, and the CREATOR reads them back
 * in the same order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

sealed class IdRelationshipStatus() : KParcelable
{
    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<IdRelationshipStatus> = object : Parcelable.Creator<IdRelationshipStatus>
        {
            // The timestamp is read only for the three Acquaintance kinds, matching writeToParcel;
            // valueOf throws for an unrecognised name.
            override fun createFromParcel(parcel: Parcel): IdRelationshipStatus =
               when (RelationshipStatusType.valueOf(parcel.readString()!!))
               {
                   RelationshipStatusType.STRANGER -> Strangers
                   RelationshipStatusType.REQUEST_SENT -> Acquaintance.RequestSent(Date(parcel.readLong()))
                   RelationshipStatusType.REQUEST_RECEIVED -> Acquaintance.RequestReceived(Date(parcel.readLong()))
                   RelationshipStatusType.FRIEND -> Acquaintance.Friends(Date(parcel.readLong()))
               }

            override fun newArray(size: Int): Array<IdRelationshipStatus?> = arrayOfNulls(size)
        }

        fun fromJson(jsonObject: JSONObject): IdRelationshipStatus
        {
            // Only integer timestamps are accepted.
            val timeStamp = when (val value = jsonObject.opt("timestamp"))
            {
                is Int -> Date(value.toLong())
                is Long -> Date(value)
                else -> null
            }
            // Uppercased with a fixed locale so "friend" maps to FRIEND whatever the device
            // locale. An unknown status throws JSONException, so the list parsers drop its entry.
            return when (try {
               RelationshipStatusType.valueOf(jsonObject.getString("status").uppercase(Locale.ENGLISH))
            } catch (e: IllegalArgumentException) {
               throw JSONException("Invalid JSON")
            })
            {
                RelationshipStatusType.STRANGER ->
                {
                    Strangers
                }
                // For example, {"status":"request_sent"} with no timestamp throws here, while
                // {"status":"request_sent","timestamp":1000} gives RequestSent(Date(1000)).
                RelationshipStatusType.REQUEST_SENT ->
                {
                    Acquaintance.RequestSent(timeStamp ?: throw JSONException("Invalid JSON"))
                }
                RelationshipStatusType.REQUEST_RECEIVED ->
                {
                    Acquaintance.RequestReceived(timeStamp ?: throw JSONException("Invalid JSON"))
                }
                RelationshipStatusType.FRIEND ->
                {
                    Acquaintance.Friends(timeStamp ?: throw JSONException("Invalid JSON"))
                }
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        // Every subclass needs a RelationshipStatusType entry whose klass is its runtime class,
        // because first throws when no entry matches.
        dest.writeString(RelationshipStatusType.values().first { it.klass == javaClass }.name)
        if (this is Acquaintance)
        {
            dest.writeLong(timestamp.time)
        }
    }

    override fun describeContents(): Int = 0

    // Strangers is a single object, so the CREATOR returns this same instance and identity
    // comparisons hold.
    object Strangers : IdRelationshipStatus()

    sealed class Acquaintance(val timestamp: Date) : IdRelationshipStatus()
    {
        class RequestSent(timestamp: Date) : Acquaintance(timestamp)
        class RequestReceived(timestamp: Date) : Acquaintance(timestamp)
        class Friends(timestamp: Date) : Acquaintance(timestamp)
    }
}
