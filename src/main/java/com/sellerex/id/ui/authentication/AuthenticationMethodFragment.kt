package com.sellerex.id.ui.authentication

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.ui.BaseFragment

/**
 * Signing in with another ID from the profile selector: the authentication screen, with a way back
 * to the selector.
 */
internal class AuthenticationMethodFragment : AuthenticationFragment() {
    class BackStackEntry : AuthenticationEntry() {
        override fun bodyFragmentClass(): Class<out BaseFragment> = AuthenticationMethodFragment::class.java

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
