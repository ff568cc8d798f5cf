package com.sellerex.id.util

import android.os.Parcelable

/**
 * Parcelable whose implementers write no file descriptors, so describeContents is 0 unless they
 * say otherwise.
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
