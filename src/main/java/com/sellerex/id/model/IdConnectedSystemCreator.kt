/*
 * Parcelable creator that rebuilds an IdConnectedSystem from a Parcel and gives the framework
 * arrays of it filled with nulls.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

internal class IdConnectedSystemCreator : Parcelable.Creator<IdConnectedSystem> {
    override fun createFromParcel(source: Parcel): IdConnectedSystem = IdConnectedSystem(source)
    override fun newArray(size: Int): Array<IdConnectedSystem?> = arrayOfNulls(size)
}
