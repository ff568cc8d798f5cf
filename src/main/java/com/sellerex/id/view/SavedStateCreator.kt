/*
 * Parcelable creator for PinEntryView's saved state: it rebuilds one state from a parcel and
 * allocates null-filled arrays of the requested size.
 */
package com.sellerex.id.view

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator internal constructor() : Parcelable.Creator<PinEntryView.SavedState> {
    override fun createFromParcel(`in`: Parcel): PinEntryView.SavedState {
        return PinEntryView.SavedState(`in`)
    }

    override fun newArray(size: Int): Array<PinEntryView.SavedState?> {
        return arrayOfNulls(size)
    }

}
