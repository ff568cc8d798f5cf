/*
 * Shows the onboarding pages one at a time in a child container and keeps the current index in
 * page. A page calls next(), which either shows the following page or runs finish(). finish()
 * reads the BackStackEntry that opened this flow to get the profile and the entries to return to.
 * The index is kept in the saved state, while the child fragment manager restores the page
 * fragment itself. BackStackEntry passes its data through a Parcel, so its constructor must read
 * fields in the same order that writeToParcel writes them.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.getBackStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.then

/**
 * The onboarding shown over the window when the profile can still change its name. It shows its
 * pages one after another; after the last one the profile without a name gets the game's nickname
 * and the window goes back to the entries it showed before.
 */
internal class OnboardingFlowFragment : BaseFragment() {
    /**
     * Index into pages; next only increments it while page + 1 < pages.size, so it stays in range.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is missing, so a bundle without "page" starts at the first
        // page.
        page = savedInstanceState?.getInt("page") ?: 0
        // A restored fragment manager already holds the page.
        if (savedInstanceState == null) showPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", page)
    }

    private fun showPage() {
        childFragmentManager.beginTransaction()
                .replace(R.id.onboarding_page_container, pages[page]())
                .commit()
    }

    /**
     * Shows the next page, or ends the flow after the last one.
     */
    fun next() {
        // With the single page listed, page + 1 is 1, which is not below size 1, so the first call
        // to next goes straight to finish.
        if (page + 1 < pages.size) {
            page++
            showPage()
        } else {
            finish()
        }
    }

    private fun finish() {
        val entry = getBackStackEntry<BackStackEntry>()
        // Also true when no entry is found, because the safe calls yield null, so the nickname is
        // then applied too.
        if (entry?.profile?.name.isNullOrEmpty()) {
            SupercellId.sharedServices.validateGameAccountNickname().then { name ->
                SupercellId.sharedServices.profile.updateProfile(name = name)
            }
        }
        val entries = entry?.entries.orEmpty()
        // With no entries to return to, the flow dismisses instead of pushing an empty list.
        if (entries.isEmpty()) {
            SupercellId.dismiss()
        } else {
            mainActivity()?.pushEntries(*entries.toTypedArray())
        }
    }

    class BackStackEntry(
            val profile: IdProfile,
            val entries: List<BackStack.Entry>,
            val isInOnCreate: Boolean,
            val isForced: Boolean
    ) : BackStack.Entry(), KParcelable {
        /**
         * Reads in writeToParcel's order: profile, entries, then two bytes where any non-zero
         * value means true.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdProfile::class.java.classLoader)!!,
                parcel.readParcelableArray(BackStack.Entry::class.java.classLoader)!!.map { it as BackStack.Entry },
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte())

        override fun hasBackAction(): Boolean = false

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
                clampOffset(width, start, end)

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = OnboardingFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeParcelableArray(entries.toTypedArray(), flags)
            dest.writeByte((if (isInOnCreate) 1 else 0).toByte())
            dest.writeByte((if (isForced) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_onboarding_flow_head, container, false)
    }

    companion object {
        /**
         * The pages in the order they are shown.
         */
        private val pages: List<() -> Fragment> = listOf(::OnboardingInviteFriendsFragment)
    }
}
