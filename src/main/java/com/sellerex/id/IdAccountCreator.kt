/*
 * Recreates IdAccount objects from a Parcel through IdAccount's Parcel constructor, and makes
 * sized, null-filled arrays for Android's Parcelable machinery.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class IdAccountCreator() : Parcelable.Creator<IdAccount> {
    override fun createFromParcel(source: Parcel): IdAccount {
        return IdAccount(source)
    }

    override fun newArray(size: Int): Array<IdAccount?> {
        return arrayOfNulls(size)
    }
}
