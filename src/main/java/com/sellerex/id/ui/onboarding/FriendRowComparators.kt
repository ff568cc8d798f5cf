package com.sellerex.id.ui.onboarding

import java.text.Collator

/**
 * Orders rows by display name with the game's collator; rows without a name come last.
 */
internal class FriendNameComparator(private val collator: Collator) : Comparator<OnboardingInviteFriendsFragment.FriendRow> {
    override fun compare(c1: OnboardingInviteFriendsFragment.FriendRow, c2: OnboardingInviteFriendsFragment.FriendRow): Int {
        val name1 = c1.displayName
        val name2 = c2.displayName
        return when {
            name1 == null && name2 == null -> 0
            name1 == null -> 1
            name2 == null -> -1
            else -> collator.compare(name1, name2)
        }
    }
}

/**
 * Friends not seen before come first; ties return 0, so a stable sort keeps the name order.
 */
internal object FriendRowComparator : Comparator<OnboardingInviteFriendsFragment.FriendRow> {
    override fun compare(c1: OnboardingInviteFriendsFragment.FriendRow, c2: OnboardingInviteFriendsFragment.FriendRow): Int = when {
        c1.seen && !c2.seen -> 1
        !c1.seen && c2.seen -> -1
        else -> 0
    }
}
