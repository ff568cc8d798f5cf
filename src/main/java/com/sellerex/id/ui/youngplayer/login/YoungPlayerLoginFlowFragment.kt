/*
 * Reuses LoginFlowFragment and only sets optionKey to null. BackStackEntry carries the login
 * details and the animated flag so that restoring it opens this flow, and it writes and reads them
 * in the same order.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.authentication.AuthenticationEntry
import com.sellerex.id.ui.login.LoginFlowFragment

/** Logging in as a young player: the same flow, without being remembered on the device. */
internal class YoungPlayerLoginFlowFragment : LoginFlowFragment() {
    override val optionKey: String? = null

    data class BackStackEntry(val details: IdLoginDetails?, override val animated: Boolean) : AuthenticationEntry() {
        /**
         * Reads in writeToParcel's order: first the details with IdLoginDetails' class loader,
         * then the animated byte, where nonzero means true.
         */
        private constructor(parcel: Parcel) : this(parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader), parcel.readByte() != 0.toByte())

        override fun bodyFragmentClass(): Class<out BaseFragment> = YoungPlayerLoginFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
            // animated is stored as 1 or 0, since it is written as a byte.
            dest.writeByte((if (animated) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
