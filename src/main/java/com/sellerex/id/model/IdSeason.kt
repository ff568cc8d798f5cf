/*
 * Holds a start and an end instant in epoch milliseconds. It converts to and from JSON using the
 * "startTime" and "endTime" keys, and stores the two longs in a Parcel in start-then-end order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class IdSeason(val start: Date, val end: Date) : KParcelable
{
    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSeason> = object : Parcelable.Creator<IdSeason>
        {
            override fun createFromParcel(parcel: Parcel): IdSeason = IdSeason(parcel)

            override fun newArray(size: Int): Array<IdSeason?> = arrayOfNulls(size)
        }
    }

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
       Date(jsonObject.getLong("startTime")), Date(jsonObject.getLong("endTime"))
    )

    // Must read start before end to mirror writeToParcel.
    constructor(parcel: Parcel) : this(
       Date(parcel.readLong()), Date(parcel.readLong())
    )

    @Throws(JSONException::class)
    fun toJson() = JSONObject().apply {
        put("startTime", start.time)
        put("endTime", end.time)
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeLong(start.time)
        dest.writeLong(end.time)
    }

    override fun describeContents(): Int = 0
}
