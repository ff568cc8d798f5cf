/*
 * Sets the heading, description and button text from localization keys. The button marks the
 * tutorial complete before it navigates. The entry's continueToAuthentication flag picks the next
 * step: it either replaces the top entry with the authentication screen or pops back. The same
 * flag decides whether a back action is offered, and it is parceled as a single byte.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.authentication.AuthenticationEntry
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.getBackStackEntry
import com.sellerex.id.ui.mainActivity

/**
 * What the ID is, shown once: when it is done, SupercellId.isTutorialComplete() turns true and the
 * window goes on to the authentication screen (or back, when it was opened on top of another).
 */
internal class TutorialFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tutorialHeading).setTextKeyWithCallback("tutorial_heading")
        view.findViewById<TextView>(R.id.tutorialDescription).setTextKeyWithCallback("tutorial_description")
        view.findViewById<TextView>(R.id.tutorialContinueButton).apply {
            setTextKeyWithCallback("tutorial_continue_btn")
            setOnClickListener {
                // This is set before navigating, so the next screen already sees the tutorial as
                // complete.
                SupercellId.setTutorialComplete()
                // Comparing with != false means a missing entry (null) also continues to
                // authentication. Only an entry that holds false pops back.
                if (getBackStackEntry<BackStackEntry>()?.continueToAuthentication != false) {
                    // The top entry is replaced, so the tutorial is not left below the
                    // authentication screen.
                    mainActivity()?.replaceTopEntry(AuthenticationFragment.BackStackEntry())
                } else {
                    mainActivity()?.popBackStack()
                }
            }
        }
    }

    data class BackStackEntry(val continueToAuthentication: Boolean) : AuthenticationEntry() {
        /**
         * Any nonzero byte reads as true. This pairs with writeToParcel, which writes 1 or 0.
         */
        private constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        override fun bodyFragmentClass(): Class<out BaseFragment> = TutorialFragment::class.java

        /**
         * Back is offered only when the tutorial was opened on top of another screen, not when it
         * leads on to authentication.
         */
        override fun hasBackAction(): Boolean = !continueToAuthentication

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte((if (continueToAuthentication) 1 else 0).toByte())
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
