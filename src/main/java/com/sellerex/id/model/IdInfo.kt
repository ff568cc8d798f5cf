/*
 * Lists available systems and the names of connected ones, parsed from JSON and carried in a
 * Parcel that is read in writeToParcel's order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.util.KParcelable

import org.json.JSONObject

data class IdInfo private constructor(
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<String>,
) : KParcelable {
    /**
     * The !! holds because writeToParcel always writes both lists and never writes null.
     */
    internal constructor(parcel: Parcel) : this(
        availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        connectedSystems = parcel.createStringArrayList()!!,
    )

    /**
     * A missing array gives an empty list, and connectedSystems keeps only each object's string
     * "system" value, dropping entries without one.
     */
    internal constructor(data: JSONObject) : this(
        availableSystems = data.optJSONArray("availableSystems")?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::IdSystem) } }.orEmpty(),
        connectedSystems = data.optJSONArray("connectedSystems")?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { obj -> obj.opt("system") as? String } } }.orEmpty(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(availableSystems)
        dest.writeStringList(connectedSystems)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdInfo> = IdInfoCreator()
    }
}
