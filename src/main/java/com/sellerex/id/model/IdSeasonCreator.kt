/*
 * Parcelable creator that hands reading to IdSeason's Parcel constructor and allocates null-filled
 * arrays.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

internal class IdSeasonCreator : Parcelable.Creator<IdSeason> {
    override fun createFromParcel(source: Parcel): IdSeason {
        return IdSeason(source)
    }

    override fun newArray(size: Int): Array<IdSeason?> {
       return kotlin.arrayOfNulls(size)
    }
}
