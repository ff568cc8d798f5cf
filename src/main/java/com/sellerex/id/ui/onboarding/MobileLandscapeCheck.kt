/*
 * Reports on each call whether the fragment's current resources count as mobile landscape, so a
 * rotation is picked up.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.isMobileLandscape

    internal class MobileLandscapeCheck(
        private val fragment: OnboardingInviteFriendsFragment
    ) : Function0<Boolean> {
        override fun invoke(): Boolean {
            return fragment.resources.isMobileLandscape
        }
    }
