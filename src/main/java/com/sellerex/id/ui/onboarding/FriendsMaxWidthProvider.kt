/*
 * Returns the friend list's maximum width in pixels from a dimension resource, read again on every
 * call.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.R

    internal class FriendsMaxWidthProvider(
        private val fragment: OnboardingInviteFriendsFragment
    ) : Function0<Int> {
        override fun invoke(): Int {
            return fragment.resources.getDimensionPixelSize(R.dimen.onboarding_friends_max_width)
        }
    }
