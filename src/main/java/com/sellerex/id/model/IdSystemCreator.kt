/*
 * Rebuilds IdSystem objects from parcels and allocates their arrays, serving as IdSystem's
 * Parcelable CREATOR.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdSystemCreator : Parcelable.Creator<IdSystem> {
    override fun createFromParcel(source: Parcel): IdSystem = IdSystem(source)

    override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
}
