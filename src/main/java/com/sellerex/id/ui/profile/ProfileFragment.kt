/*
 * Shows the profile screen: a tabbed pager of friends and connected games, a profile image,
 * settings, messages and add-friends buttons, and badges fed by shared services. Four listeners
 * are registered on the shared profile, friends, client-state and shop values in onAttach and
 * removed in onDetach. Three of those listeners are also called once with the current values after
 * the view is wired in onActivityCreated. onStart binds the pager to a landscape head fragment
 * when one is present, and onStop unbinds it. The nested BackStackEntry chooses, by orientation
 * and screen size, which head and navigation fragments go with this body and how the head is
 * sized.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationCloseLandscapeFragment
import com.sellerex.id.ui.NavigationCloseLightFragment
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.SizeDp
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.Either
import com.sellerex.id.util.ImageViewUtils
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.TabInfo
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.marginParams
import com.sellerex.id.util.whenLaidOut
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.donation.ShopData
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.roundToInt

class ProfileFragment : BaseFragment() {
    private var selectedTab: Int = 0

    /**
     * Each listener object is built once per fragment instance, so the same reference goes to
     * addListener in onAttach and to removeListener in onDetach.
     */
    private val profileListener: (ProfileState?) -> Unit = ProfileContentUpdater(this)

    private val friendsListener: (Either<IdFriends, NormalizedError>?) -> Unit = FriendsBadgeUpdater(this)

    /**
     * Registered like the others but, unlike them, not called with the current value in
     * onActivityCreated.
     */
    private val clientStateListener: (ClientState?) -> Unit = RefreshProfileAction(this)

    private val shopListener: (ShopData?) -> Unit = PassBadgeUpdater(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        if (!resources.isMobileLandscape) {
            // Pull the view up over the overdraw area and push its content back down by the same amount
            val overdraw = Math.abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            (root.marginParams)?.let { it.topMargin = -overdraw }
            root.setPadding(root.paddingLeft, root.paddingTop + overdraw, root.paddingRight, root.paddingBottom)
        }

        requireView().findViewById<ImageView>(R.id.profile_image)?.whenLaidOut(OnlineStatusUpdater(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Click handlers are wired here rather than in onViewCreated; requireView() throws if the
        // fragment has no view.
        requireView().findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener(OpenSettingsClickListener(this))
        requireView().findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener(OpenMessagesClickListener(this))
        requireView().findViewById<ImageView>(R.id.profile_image)?.setOnClickListener(ProfileImageClickListener(this))
        // Turns off the platform click sound for the profile image only.
        requireView().findViewById<ImageView>(R.id.profile_image)?.isSoundEffectsEnabled = false

        val adapter = TabPagerAdapter(childFragmentManager, tabs)

        // Setup pager
        val pager = requireView().findViewById<ViewPager>(R.id.tab_pager)
        pager.setAdapter(adapter)

        val button = requireView().findViewById<View>(R.id.addFriendsButton)
        button.setOnClickListener(OpenInviteFriendsClickListener(this))
        requireView().findViewById<ViewPager>(R.id.tab_pager).addOnPageChangeListener(AddFriendsPageListener(button, this))

        // Setup tabs
        requireView().findViewById<LinearLayout>(R.id.tabs)?.run {
            // Children that getChildAt returns as null are dropped, so tabContainers can be
            // shorter than childCount.
            val tabContainers = (0 until childCount).mapNotNull { getChildAt(it) }
            ImageViewUtils.bindTabs(this@ProfileFragment.context, tabContainers, tabs)
            ImageViewUtils.setupTabs(this@ProfileFragment.context, tabContainers, ProfileDefaultAction, pager, TabSelectedAction(this@ProfileFragment))
        }

        // Pushes the values the shared services already hold, so the view is filled without
        // waiting for the next change; the listeners were attached in onAttach, before this view
        // existed.
        profileListener(SupercellId.sharedServices.profile.value)
        friendsListener(SupercellId.sharedServices.friends.value)
        shopListener(SupercellId.sharedServices.shop.value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach, before onCreateView, so a change can arrive while there is no
        // view yet.
        SupercellId.sharedServices.profile.addListener(profileListener)
        SupercellId.sharedServices.friends.addListener(friendsListener)
        SupercellId.sharedServices.clientState.addListener(clientStateListener)
        SupercellId.sharedServices.shop.addListener(shopListener)
    }

    override fun onDetach() {
        // Each listener added in onAttach is removed here, before super.onDetach, so the shared
        // services keep no reference to a detached fragment.
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        SupercellId.sharedServices.profile.removeListener(profileListener)
        SupercellId.sharedServices.clientState.removeListener(clientStateListener)
        SupercellId.sharedServices.shop.removeListener(shopListener)
        super.onDetach()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Saves selectedTab, which only setSelectedTab writes; the pager's own position is not
        // read here.
        savedInstanceState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A null bundle or a missing key leaves the pager on its default page; this runs after
        // onActivityCreated, so the adapter is already set.
        if (savedInstanceState?.containsKey("selectedTab") == true) {
            val restoredTab = savedInstanceState.getInt("selectedTab")
            requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem = restoredTab
        }
    }

    override fun applyEnterAnimation(view: View, kind: EnterAnimation, animated: Boolean) {
        super.applyEnterAnimation(view, kind, animated)
        // These fades apply only outside mobile landscape; kinds not listed get only the base
        // class behaviour.
        if (!resources.isMobileLandscape) {
            when (kind) {
                EnterAnimation.SLIDE_IN -> {
                    // SLIDE_IN: the image container and both status views start transparent and
                    // fade in over 175 ms after a 175 ms delay, reaching full opacity at 350 ms.
                    for (viewToAlpha in listOfNotNull(
                            requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text)
                    )) {
                        viewToAlpha.alpha = 0f
                        viewToAlpha.animate().alpha(1f).setStartDelay(175).setDuration(175).setInterpolator(Interpolators.standard()).start()
                    }
                }

                EnterAnimation.FADE_IN -> {
                    // FADE_IN: the container goes through ViewUtils.fadeIn with 175, while the
                    // status views wait 475 ms and then fade over 175 ms, fully visible at 650 ms.
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.let { ViewUtils.fadeIn(it, 175) }
                    for (viewToAlpha in listOfNotNull(
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text)
                    )) {
                        viewToAlpha.alpha = 0f
                        viewToAlpha.animate().alpha(1f).setStartDelay(475).setDuration(175).setInterpolator(Interpolators.standard()).start()
                    }
                }

                EnterAnimation.ENTER -> {
                    // ENTER passes 300 for the container and delays the status views to 600 ms, so
                    // they finish at 775 ms.
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.let { ViewUtils.fadeIn(it, 300) }
                    for (viewToAlpha in listOfNotNull(
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text)
                    )) {
                        viewToAlpha.alpha = 0f
                        viewToAlpha.animate().alpha(1f).setStartDelay(600).setDuration(175).setInterpolator(Interpolators.standard()).start()
                    }
                }

                else -> {
                }
            }
        }
    }

    override fun applyExitAnimation(view: View, kind: ExitAnimation, animated: Boolean, result: CompletableDeferred<Boolean>) {
        if (!resources.isMobileLandscape) {
            // Only SLIDE_OUT fades these views, from 1 to 0 over 175 ms with no delay; other kinds
            // leave their alpha as it is.
            for (viewToAlpha in listOfNotNull(
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                    requireView().findViewById<ImageView>(R.id.online_status_indicator),
                    requireView().findViewById<TextView>(R.id.online_status_text)
            )) {
                when (kind) {
                    ExitAnimation.SLIDE_OUT -> {
                        viewToAlpha.alpha = 1f
                        viewToAlpha.animate().alpha(0f).setStartDelay(0).setDuration(175).setInterpolator(Interpolators.standard()).start()
                    }

                    else -> {
                    }
                }
            }
        }
        // The fades are started but not awaited before the base class receives result; nothing in
        // this override completes result.
        super.applyExitAnimation(view, kind, animated, result)
    }

    override fun onStart() {
        super.onStart()

        // Correct page on start, if specified
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadLandscapeFragment>()
            ?.lastOrNull()?.let {
                // A pending index from the head fragment selects the page once. Negative values
                // are ignored, and the field is cleared either way so a later start does not apply
                // it again. Example: pendingTabIndex 1 opens the second tab, while -1 keeps the
                // current page.
                it.pendingTabIndex?.takeIf { it >= 0 }?.let {
                    requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem = it
                }
                it.pendingTabIndex = null
                // The head fragment is then bound to this pager and receives onPageSelected for
                // the current page, whether or not a pending index was applied.
                it.bindPager(requireView().findViewById(R.id.tab_pager))
                it.onPageSelected(requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem)
            }

        // Update tab icons
        requireView().findViewById<LinearLayout>(R.id.tabs)?.run {
            val tabContainers = (0 until childCount).mapNotNull { getChildAt(it) }
            // Icons are refreshed against the pager's current item, which the pending index above
            // may just have changed.
            ImageViewUtils.updateTabs(this@ProfileFragment.context, tabContainers, tabs, requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem)
        }
    }

    override fun onStop() {
        // Mirrors onStart: the last head fragment of that type with id head is unbound by passing
        // null, before super.onStop.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadLandscapeFragment>()
            ?.lastOrNull()?.bindPager(null)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Head fragment used outside mobile landscape; it only inflates its layout.
     */
    class ProfileHeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_head, container, false)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * Back stack entry for the profile screen. It stores nothing in a parcel, so every restored
     * entry starts with hidden set to false.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        private var hidden: Boolean = false
        override fun bodyFragmentClass(): Class<out BaseFragment> = ProfileFragment::class.java

        constructor(parcel: Parcel) : this()

        /**
         * Reports a back action only while hidden is true.
         */
        override fun hasBackAction(): Boolean = hidden

        /**
         * Navigation to this entry is refused in mobile landscape.
         */
        override fun canNavigate(activity: MainActivity): Boolean {
            return !activity.resources.isMobileLandscape
        }

        /**
         * The head choice follows orientation: HeadLandscapeFragment in mobile landscape,
         * ProfileHeadFragment otherwise.
         */
        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            return if (activity.resources.isMobileLandscape) {
                HeadLandscapeFragment::class.java
            } else {
                ProfileHeadFragment::class.java
            }
        }

        /**
         * Small screens use top plus 80 dp, e.g. density 2 and top 100 give 260.
         * Other non-tablets use a fixed 87 dp, e.g. density 2.625 gives 228.
         */
        override fun headHeight(activity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            return if (activity.resources.isSmallScreen) {
                top + (80 * DensityValues.density).roundToInt()
            } else {
                // Outside tablets the offset is a fixed value, not relative to top
                if (!activity.resources.isSortOfATablet) {
                    return (87 * DensityValues.density).roundToInt()
                }
                // Tablets that are not small screens use top plus largeHeadHeight rounded; for
                // example, top 100 and largeHeadHeight 300.4 give 400.
                top + SizeDp.largeHeadHeight.roundToInt()
            }
        }

        /**
         * Side panel and head widths are handed to HeadLandscapeFragment's shared calculations
         * whatever the orientation.
         */
        override fun sidePanelWidth(width: Int, left: Int, right: Int): Int {
            return HeadLandscapeFragment.sidePanelWidth(width, left, right)
        }

        /**
         * Small screens get 0. Otherwise top 500, largeHeadHeight 300 and density 2 give 500 + 300 -
         * 174 = 626.
         */
        override fun topInset(activity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            return if (activity.resources.isSmallScreen) {
                0
            } else {
                top + SizeDp.largeHeadHeight.roundToInt() - (87 * DensityValues.density).roundToInt()
            }
        }

        override fun headWidth(activity: MainActivity, width: Int, start: Int, end: Int): Int {
            return HeadLandscapeFragment.headWidth(width, start, end)
        }

        /**
         * The navigation fragment follows the same orientation split as the head.
         */
        override fun navigationFragmentClass(activity: MainActivity): Class<out ContentFragment> {
            return if (activity.resources.isMobileLandscape) {
                NavigationCloseLandscapeFragment::class.java
            } else {
                NavigationCloseLightFragment::class.java
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }

        /**
         * Writes nothing, matching the Parcel constructor, which reads nothing.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    companion object {
        @JvmStatic
        fun setSelectedTab(fragment: ProfileFragment, index: Int) {
            // Only stores the index for onSaveInstanceState; it does not move the pager.
            fragment.selectedTab = index
        }

        /**
         * Order matters: the same list feeds the pager adapter and bindTabs, setupTabs and
         * updateTabs, with FriendsFragment first and ConnectedGamesFragment second.
         */
        val tabs = listOf(
            TabInfo(
                "account_friends_tab",
                "tab_icon_face_blue.png",
                "tab_icon_face_red.png",
                "tab_icon_face_disabled.png",
                "tab_icon_face_disabled.png",
                FriendsFragment::class.java
            ),
            TabInfo(
                "account_games_tab",
                "tab_icon_star.png",
                "tab_icon_sword.png",
                "tab_icon_star_disabled.png",
                "tab_icon_sword_disabled.png",
                ConnectedGamesFragment::class.java
            )
        )

        @JvmStatic
        fun updateAddFriendsButton(fragment: ProfileFragment) {
            // Does nothing until a profile value exists and the fragment is added. Example: 0
            // received invites shows the plus sign and hides the count, while 3 hides the plus
            // sign and shows "3". A missing badge value counts as 0, and negative counts behave
            // like 0.
            if (SupercellId.sharedServices.profile.value != null && fragment.isAdded) {
                val pendingInviteCount = SupercellId.sharedServices.notificationBadge.value?.receivedInvites ?: 0

                fragment.view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (pendingInviteCount <= 0) View.VISIBLE else View.GONE
                fragment.view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.visibility = if (pendingInviteCount <= 0) View.GONE else View.VISIBLE
                fragment.view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = pendingInviteCount.toString()
            }
        }

        @JvmStatic
        fun updateMessagesIndicator(fragment: ProfileFragment) {
            // Received friend invites come from the left side of the friends value and donations
            // from the shop items; a null at any step counts as 0.
            val friendRequestCount = (SupercellId.sharedServices.friends.value?.left?.receivedInvites?.size
                ?: 0)
            val messageCount = (SupercellId.sharedServices.shop.value?.shopItems?.left?.donationsReceived?.size
                ?: 0)
            // Example: 2 invites and 1 donation show "3"; a total of 0 hides the indicator, though
            // its text is still set to "0".
            val total = friendRequestCount + messageCount

            fragment.view?.findViewById<TextView>(R.id.profile_messages_indicator)?.run {
                visibility = if (total > 0) View.VISIBLE else View.GONE
                text = total.toString()
            }
        }
    }
}
