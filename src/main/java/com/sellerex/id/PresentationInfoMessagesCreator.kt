/*
 * Recreates an empty PresentationInfo.Messages. Nothing is read from the Parcel, so any data
 * written for it would be left unread.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationInfoMessagesCreator : Parcelable.Creator<PresentationInfo.Messages> {
    override fun newArray(size: Int): Array<PresentationInfo.Messages?> = arrayOfNulls(size)

    override fun createFromParcel(source: Parcel): PresentationInfo.Messages {
        return PresentationInfo.Messages()
    }
}
