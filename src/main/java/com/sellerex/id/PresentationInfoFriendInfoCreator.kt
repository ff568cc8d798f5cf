/*
 * Rebuilds PresentationInfo.FriendInfo from three strings read in order. The first must be
 * non-null or the !! throws a NullPointerException, while the other two may be null.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationInfoFriendInfoCreator : Parcelable.Creator<PresentationInfo.FriendInfo> {
    override fun newArray(size: Int): Array<PresentationInfo.FriendInfo?> = arrayOfNulls(size)

    override fun createFromParcel(source: Parcel): PresentationInfo.FriendInfo {
        return PresentationInfo.FriendInfo(source.readString()!!, source.readString(), source.readString())
    }
}
