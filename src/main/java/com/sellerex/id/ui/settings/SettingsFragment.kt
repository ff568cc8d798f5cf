/*
 * Hosts ProfileSettingsFragment as a child in settings_content and adds it only on first creation.
 * HeadFragment inflates the head layout. BackStackEntry names the head and body classes, offers a
 * back action and takes the head width from clampOffset. The entry holds no state, so it writes
 * nothing to the parcel and its parcel constructor reads nothing back.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile_v1.ProfileSettingsFragment
import com.sellerex.id.util.KParcelable

/**
 * The settings screen opened from the own profile: it shows ProfileSettingsFragment, the same
 * settings that ProfileV1Fragment shows as a tab.
 */
internal class SettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored fragment manager already holds the settings.
        if (savedInstanceState == null) {
            // A fragment added here to a fresh child manager is restored by that manager later,
            // which is why this runs only on first creation.
            childFragmentManager.beginTransaction()
                    .replace(R.id.settings_content, ProfileSettingsFragment())
                    .commit()
        }
    }

    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_settings_head, container, false)
    }

    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        /**
         * The settings screen always offers a way back.
         */
        override fun hasBackAction(): Boolean = true

        /**
         * The head width is whatever clampOffset returns for the given width, start and end.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
                clampOffset(width, start, end)

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = SettingsFragment::class.java

        /**
         * Left empty on purpose, matching the parcel constructor, which reads nothing. Adding a
         * field means writing it here and reading it there in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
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
