package com.sellerex.id.ui.onboarding

import android.view.View

    internal class RefreshFriendsClickListener(private val holder: OnboardingInviteFriendsFragment.FriendsAdapter) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Rows are cleared before the reload starts; the clicked view is ignored.
            holder.fragment.rows = null
            holder.fragment.subscribeFriends()
        }
    }
