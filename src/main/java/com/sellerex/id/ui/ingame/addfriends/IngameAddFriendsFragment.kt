/*
 * Shows the in-game add-friends screen, and through its back stack entry chooses the head, body
 * and navigation fragments and the layout offsets around them. On view creation it wires the code
 * info, invite sharing and friend request buttons, and the scan button when scanning is available.
 * It then pushes the current profile and friends values into its two listeners and asks for a
 * friends fetch. The listeners stay registered with the shared profile and friends services from
 * attach to detach. The sharing flag is reset to false on every resume.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationCloseLandscapeFragment
import com.sellerex.id.ui.NavigationCloseLightFragment
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.scancode.ScanCodeSupport
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.donation.ProfileState
import kotlin.math.roundToInt

/**
 * A simple [BaseFragment] subclass.
 *
 */
internal class IngameAddFriendsFragment : BaseFragment() {

    /**
     * Set back to false each time the fragment resumes.
     */
    internal var sharing = false

    /**
     * Describes this screen to the back stack: which fragments fill head, body and navigation, and
     * how the head is sized and offset.
     */
    class BackStackEntry : BackStack.Entry() {

        private val showsHeader = true
        private val showsBackButton = true
        private val fragmentClass = IngameAddFriendsFragment::class.java

        /**
         * Always true, because showsHeader is a fixed true value.
         */
        override fun hasBackAction() = showsHeader
        /**
         * Always true, because showsBackButton is a fixed true value.
         */
        override val singleTop get() = showsBackButton

        /**
         * The threshold is 600 multiplied by density. For example, at density 1.5 the threshold is
         * 900, so a height of 1000 gives an inset of 100 (10%), and any height below 900 gives 0.
         */
        override fun topInset(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // Only a tall enough window gets the inset
            return if (height >= (600 * DensityValues.density).roundToInt()) {
                (height * 0.1f).roundToInt()
            } else {
                0
            }
        }

        /**
         * Takes the shared landscape head offset computed from the width and its start and end
         * insets.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int {
            return HeadLandscapeFragment.defaultOffset(width, start, end)
        }

        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // For example, at density 2 this adds 136, so a top of 360 gives 496.
            return top + (68 * DensityValues.density).roundToInt()
        }

        /**
         * Not an override; it passes the dp widths to the shared landscape bottom offset
         * unchanged.
         */
        fun bottomOffset(mainActivity: MainActivity, maxWidthInDp: Int, deviceSmallestWidthDp: Int, bodyWidthDp: Int): Int {
            return HeadLandscapeFragment.defaultBottomOffset(maxWidthInDp, deviceSmallestWidthDp, bodyWidthDp)
        }

        /**
         * The body is always this fragment class.
         */
        override fun bodyFragmentClass() = fragmentClass
        /**
         * A mobile landscape layout gets the landscape close navigation, and every other layout
         * gets the light close navigation.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            val isLandscape = mainActivity.resources.isMobileLandscape

            return if (isLandscape) {
                NavigationCloseLandscapeFragment::class.java
            } else {
                NavigationCloseLightFragment::class.java
            }
        }

        /**
         * Portrait uses the nested head fragment below, which has its own close button, while
         * landscape uses the shared landscape head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            val isLandscape = mainActivity.resources.isMobileLandscape

            return if (isLandscape) {
                HeadLandscapeFragment::class.java
            } else {
                IngameAddFriendsHeadFragment::class.java
            }
        }

        /**
         * Always false for this entry.
         */
        override fun canNavigate(mainActivity: MainActivity): Boolean = false
        /**
         * The entry writes nothing to a parcel, so createFromParcel simply builds a fresh default
         * entry.
         */
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) { }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * machinery looks for it.
             */
            @JvmField val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }

        class BackStackEntryCreator : Parcelable.Creator<BackStackEntry> {

            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The container supplies layout params, and false leaves attaching the view to the fragment
     * manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call skips wiring when the inflated layout has no info button.
        view.findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener(MyCodeInfoClickListener(this))

        // Without scan support the button is hidden with GONE, so it takes no space and gets no
        // listener.
        if (ScanCodeSupport.isAvailable(view.context)) {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).setOnClickListener(ScanFriendsCodeClickListener(this))
        } else {
            // Hide the button
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.share_invite).setOnClickListener(ShareInviteClickListener(this))

        requireView().findViewById<ConstraintLayout>(R.id.friend_requests).setOnClickListener(FriendRequestsClickListener(this))

        // Feeding the current values right away fills the screen before any change event arrives.
        profileListener.invoke(SupercellId.sharedServices.profile.value)
        friendsRequestListener.invoke(SupercellId.sharedServices.friends.value)
        // Requests a friends fetch from the same service that friendsRequestListener is registered
        // with.
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()

        sharing = false

        // Tracked on every resume, not only on the first display.
        SupercellId.sharedServices.analytics.trackScreen("In-Game - Invite Friends")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered on attach and removed on detach, so the services hold these listeners only
        // while the fragment is attached.
        SupercellId.sharedServices.profile.addListener(profileListener)
        SupercellId.sharedServices.friends.addListener(friendsRequestListener)
    }

    override fun onDetach() {
        super.onDetach()

        SupercellId.sharedServices.profile.removeListener(profileListener)
        SupercellId.sharedServices.friends.removeListener(friendsRequestListener)
    }

    /**
     * Kept in a field so that the instance added in onAttach is the same one passed to
     * removeListener in onDetach.
     */
    private val profileListener: (ProfileState?) -> Unit = QrCodeLoader(this)

    private val friendsRequestListener: (Either<IdFriends, NormalizedError>?) -> Unit = FriendRequestsCountUpdater(this)

    /**
     * Portrait head for this screen, which exposes its close button to the base fragment.
     */
    class IngameAddFriendsHeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)
        }

        // Null until the head view exists.
        override val closeButton: View?
            get() = view?.findViewById<ImageButton>(R.id.head_close_button)
    }
}
