package com.sellerex.id.ui.onboarding

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.view.Checkbox

    internal class FriendCheckStateUpdater(
        private val adapter: OnboardingInviteFriendsFragment.FriendsAdapter,
        private val containerView: View,
        private val friend: Row
    ) : Function2<Any?, Any?, Unit> {
        override fun invoke(first: Any?, second: Any?) {
            val friendCheckBox = containerView.findViewById<Checkbox>(R.id.select_friend)
            // The row must be a FriendRow or the cast throws; both callback arguments are ignored.
            // Set without telling the checkbox listener, so the refresh is not taken as a tap.
            friendCheckBox.setChecked(adapter.fragment.selectedIds.contains((friend as OnboardingInviteFriendsFragment.FriendRow).playerId), animated = true, notifyListener = false)
        }
    }
