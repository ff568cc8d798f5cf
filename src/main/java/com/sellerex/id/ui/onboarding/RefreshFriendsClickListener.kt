/*
 * Clears the fragment's loaded rows, then subscribes to friends again, so the list reloads from
 * scratch.
 */
package com.sellerex.id.ui.onboarding

import android.view.View

    internal class RefreshFriendsClickListener(private val adapter: OnboardingInviteFriendsFragment.FriendsAdapter) : View.OnClickListener {
        override fun onClick(view: View?) {
            adapter.fragment.rows = null
            adapter.fragment.subscribeFriends()
        }
    }
