package com.sellerex.id.ui.profile

import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.ImageViewUtils
import com.sellerex.id.util.NormalizedError

/** The settings button of the profile head: opens the settings screen. */
internal class OpenSettingsClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.mainActivity()?.pushEntry(SettingsFragment.BackStackEntry())
    }
}

/** The messages button of the profile head: opens the messages screen. */
internal class OpenMessagesClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.mainActivity()?.pushEntry(MessagesFragment.BackStackEntry())
    }
}

/** The avatar: opens the avatar editor. */
internal class ProfileImageClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.mainActivity()?.pushEntry(ProfilePicEditorFragment.BackStackEntry())
    }
}

/** The add-friends button: opens the screen to add and invite friends. */
internal class OpenInviteFriendsClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.mainActivity()?.pushEntry(InviteFriendsFragment.BackStackEntry())
    }
}

/** Shows the add-friends button only on the friends tab (page 0). */
internal class AddFriendsPageListener(private val button: View, private val fragment: ProfileFragment) :
        ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        button.visibility = if (position == 0) View.VISIBLE else View.GONE
    }
}

/** A tap on a tab shows its page. */
internal object ProfileDefaultAction : (ViewPager, Int) -> Unit {
    override fun invoke(pager: ViewPager, index: Int) {
        pager.currentItem = index
    }
}

/** Keeps the selected tab and its icons in step with the pager. */
internal class TabSelectedAction(private val fragment: ProfileFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        ProfileFragment.setSelectedTab(fragment, index)
        fragment.view?.findViewById<LinearLayout>(R.id.tabs)?.run {
            val tabContainers = (0 until childCount).mapNotNull { getChildAt(it) }
            ImageViewUtils.updateTabs(context, tabContainers, ProfileFragment.tabs, index)
        }
    }
}

/** Friends changes update the messages badge and the add-friends badge. */
internal class FriendsBadgeUpdater(private val fragment: ProfileFragment) : (Either<IdFriends, NormalizedError>?) -> Unit {
    override fun invoke(friends: Either<IdFriends, NormalizedError>?) {
        ProfileFragment.updateMessagesIndicator(fragment)
        ProfileFragment.updateAddFriendsButton(fragment)
    }
}

/** Client state changes (seen in-game friends) update the add-friends badge. */
internal class RefreshProfileAction(private val fragment: ProfileFragment) : (ClientState?) -> Unit {
    override fun invoke(state: ClientState?) {
        ProfileFragment.updateAddFriendsButton(fragment)
    }
}
