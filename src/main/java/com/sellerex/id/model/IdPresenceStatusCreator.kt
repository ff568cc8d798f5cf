/*
 * Parcelable creator for IdPresenceStatus. createFromParcel calls the Parcel-reading constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("detekt.NewLineAtEndOfFile")
internal class IdPresenceStatusCreator : Parcelable.Creator<IdPresenceStatus> {
    override fun newArray(size: Int): Array<IdPresenceStatus?> = Array<IdPresenceStatus?>(size) { null }

    override fun createFromParcel(source: Parcel): IdPresenceStatus = IdPresenceStatus(source)
}
