/*
 * Reuses RegisterFlowFragment's code sending, confirmation and pending-registration handling, and
 * only sets optionKey to null. BackStackEntry parcels the pending registration like the parent's
 * entry does, but it names this class as the body, so restoring it opens the young player flow.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.authentication.AuthenticationEntry
import com.sellerex.id.ui.register.RegisterFlowFragment

/** Registering as a young player: the same flow, without the marketing choice. */
internal class YoungPlayerRegisterFlowFragment : RegisterFlowFragment() {
    /**
     * Replaces the parent's "accept_marketing" key.
     */
    override val optionKey: String? = null

    data class BackStackEntry(val registration: IdPendingRegistration?) : AuthenticationEntry() {
        /**
         * Reads the single parcelable that writeToParcel writes, with IdPendingRegistration's
         * class loader.
         */
        private constructor(parcel: Parcel) : this(parcel.readParcelable<IdPendingRegistration>(IdPendingRegistration::class.java.classLoader))

        override fun bodyFragmentClass(): Class<out BaseFragment> = YoungPlayerRegisterFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(registration, flags)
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
