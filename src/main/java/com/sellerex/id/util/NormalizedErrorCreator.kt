/*
 * Parcelable creator that rebuilds a NormalizedError through its Parcel constructor and allocates
 * null-filled arrays.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

internal class NormalizedErrorCreator : Parcelable.Creator<NormalizedError> {
    override fun createFromParcel(parcel: Parcel) = NormalizedError(parcel)
    override fun newArray(size: Int): Array<NormalizedError?> = arrayOfNulls(size)
}
