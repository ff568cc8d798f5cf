/*
 * Parcelable creator that rebuilds DonateFragment.BackStackEntry through its Parcel constructor
 * and allocates arrays of it filled with nulls.
 */
package com.sellerex.id.ui.game.donate

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<DonateFragment.BackStackEntry> {

    override fun createFromParcel(source: Parcel) = DonateFragment.BackStackEntry(source)

    override fun newArray(size: Int) = arrayOfNulls<DonateFragment.BackStackEntry?>(size)
}
