package com.sellerex.id.ui.profile

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds ProfileFragment entries from a parcel; newArray hands back null slots of the given size.
 */
class BackStackEntryCreator : Parcelable.Creator<ProfileFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel): ProfileFragment.BackStackEntry {
        return ProfileFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<ProfileFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }
}
