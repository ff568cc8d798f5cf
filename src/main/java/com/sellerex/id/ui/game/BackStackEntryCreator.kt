/*
 * Parcelable creator that rebuilds a game fragment back stack entry through its Parcel constructor
 * and supplies empty typed arrays.
 */
package com.sellerex.id.ui.game

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator: Parcelable.Creator<GameFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel): GameFragment.BackStackEntry {
        return GameFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<GameFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }

}
