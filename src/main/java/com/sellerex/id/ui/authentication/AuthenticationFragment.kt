/*
 * Shows the first sign-in screen and, on a button click, pushes a login or a register flow entry
 * onto the main activity's back stack. The young player variants are chosen from the shared
 * configuration. BackStackEntry names this fragment as the body and inherits the sign-in head from
 * AuthenticationEntry. Its companion rebuilds it from a parcel and gives the head's height by
 * clamping the root height with the system insets.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment

/**
 * The first screen without an account: log in with an existing ID or register a new one, in the
 * young player flows when the configuration says so.
 */
internal open class AuthenticationFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_authentication, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The configuration is read once, when the view is created. Both click handlers use that
        // captured value even if the configuration changes while the screen is shown.
        val isYoungPlayer = SupercellId.sharedServices.config.isYoungPlayer()
        view.findViewById<TextView>(R.id.authenticationDescription).setTextKeyWithCallback("authentication_description")
        view.findViewById<TextView>(R.id.loginButton).apply {
            setTextKeyWithCallback("log_in_btn")
            setOnClickListener {
                // mainActivity() is null when the fragment is detached or hosted elsewhere, so a
                // click then pushes nothing.
                mainActivity()?.pushEntry(
                    if (isYoungPlayer) YoungPlayerLoginFlowFragment.BackStackEntry(null, true) else LoginFlowFragment.BackStackEntry(null, true))
            }
        }
        view.findViewById<TextView>(R.id.registerButton).apply {
            setTextKeyWithCallback("register_btn")
            setOnClickListener {
                // The register flow is chosen the same way as the login flow, from the same
                // captured isYoungPlayer value.
                mainActivity()?.pushEntry(
                    if (isYoungPlayer) YoungPlayerRegisterFlowFragment.BackStackEntry(null) else RegisterFlowFragment.BackStackEntry(null))
            }
        }
    }

    /**
     * The entry for this first screen. It holds no state, so all instances are equal and it writes
     * nothing to a parcel.
     */
    class BackStackEntry : AuthenticationEntry() {
        override fun bodyFragmentClass(): Class<out BaseFragment> = AuthenticationFragment::class.java

        /** It is the first screen: there is nothing to go back to. */
        override fun hasBackAction(): Boolean = false

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                // The source parcel is not read, because the entry wrote nothing. A fresh instance
                // equals the one that was saved, since AuthenticationEntry compares entries by
                // class.
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /** The height of the sign-in head for a root of this height and these system insets. */
            fun headHeight(height: Int, top: Int, bottom: Int): Int = BackStack.Entry.clampOffset(height, top, bottom)
        }
    }
}
