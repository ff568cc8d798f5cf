/*
 * Rebuilds PresentationInfo.PublicProfile from a single string read from the Parcel, and a null
 * there makes the !! throw a NullPointerException.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationInfoPublicProfileCreator : Parcelable.Creator<PresentationInfo.PublicProfile> {
    override fun newArray(size: Int): Array<PresentationInfo.PublicProfile?> = arrayOfNulls(size)

    override fun createFromParcel(source: Parcel): PresentationInfo.PublicProfile {
        return PresentationInfo.PublicProfile(source.readString()!!)
    }
}
