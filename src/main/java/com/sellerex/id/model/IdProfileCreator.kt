/*
 * Parcelable creator for IdProfile. It rebuilds instances through the Parcel constructor and
 * allocates null-filled arrays.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("detekt.NewLineAtEndOfFile")
internal class IdProfileCreator : Parcelable.Creator<IdProfile> {

    override fun createFromParcel(source: Parcel): IdProfile = IdProfile(source)

    override fun newArray(size: Int): Array<IdProfile?> = Array(size) { null }

}
