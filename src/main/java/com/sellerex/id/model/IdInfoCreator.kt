/*
 * Parcelable creator that rebuilds IdInfo from a parcel and allocates arrays filled with nulls.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdInfoCreator : Parcelable.Creator<IdInfo> {
    override fun createFromParcel(source: Parcel): IdInfo {
        return IdInfo(source)
    }

    override fun newArray(size: Int): Array<IdInfo?> {
        return arrayOfNulls(size)
    }
}
