package com.sellerex.id.ui.profilepiceditor

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds BackStackEntry from a Parcel. The Parcel constructor must read values in the same order
 * that writeToParcel wrote them.
 */
internal class BackStackEntryCreator : Parcelable.Creator<ProfilePicEditorFragment.BackStackEntry> {

    /**
     * Creates a new instance of the Parcelable class, instantiating it
     * from the given Parcel whose data had previously been written by
     * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
     *
     * @param source The Parcel to read the object's data from.
     * @return Returns a new instance of the Parcelable class.
     */
    override fun createFromParcel(source: Parcel): ProfilePicEditorFragment.BackStackEntry {
        // All field reading is left to the BackStackEntry Parcel constructor.
        return ProfilePicEditorFragment.BackStackEntry(source)
    }

    /**
     * Create a new array of the Parcelable class.
     *
     * @param size Size of the array.
     * @return Returns an array of the Parcelable class, with every entry
     * initialized to null.
     */
    override fun newArray(size: Int): Array<ProfilePicEditorFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }
}
