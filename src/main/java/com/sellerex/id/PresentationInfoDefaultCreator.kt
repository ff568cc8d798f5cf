/*
 * Rebuilds PresentationInfo.Default from a Parcel by reading two nullable strings in order, so the
 * writer must write them in that same order.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationInfoDefaultCreator : Parcelable.Creator<PresentationInfo.Default> {
    override fun newArray(size: Int): Array<PresentationInfo.Default?> = arrayOfNulls(size)

    override fun createFromParcel(source: Parcel): PresentationInfo.Default {
        return PresentationInfo.Default(source.readString(), source.readString())
    }
}
