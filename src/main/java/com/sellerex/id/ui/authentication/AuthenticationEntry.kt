package com.sellerex.id.ui.authentication

import android.os.Parcel
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity

/**
 * What the entries of the sign-in screens share: the sign-in head above the body, and a way back.
 */
internal abstract class AuthenticationEntry : BackStack.Entry() {
    override val animated: Boolean = true

    override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = AuthenticationHeadFragment::class.java

    override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int = clampOffset(width, start, end)

    override fun hasBackAction(): Boolean = true

    override fun describeContents(): Int = 0

    /** An entry that holds no state writes nothing and equals any entry of its class; the others override these. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun equals(other: Any?): Boolean = other?.javaClass == javaClass

    override fun hashCode(): Int = javaClass.hashCode()
}
