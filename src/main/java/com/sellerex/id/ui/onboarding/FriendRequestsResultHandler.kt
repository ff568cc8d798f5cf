/*
 * Takes the failure maps from the friend-request calls, reloads the friend list, merges the maps,
 * and shows one error dialog for the first failure, if there is one.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

    internal object FriendRequestsResultHandler : Function2<OnboardingInviteFriendsFragment, List<Map<String, Exception>>, Unit> {
        override fun invoke(fragment: OnboardingInviteFriendsFragment, map: List<Map<String, Exception>>) {
            SupercellId.sharedServices.friends.getFriends()

            // When a player id repeats, the later map's error replaces the earlier one but keeps
            // the key's first position.
            val errors = map.fold(mutableMapOf<String, Exception>()) { acc, v ->
                acc.putAll(v)
                acc
            }.values.firstOrNull()

            if (errors != null) {
                fragment.mainActivity()?.showErrorDialog(errors)
            }
        }
    }
