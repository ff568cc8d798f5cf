/*
 * Snapshot of the onboarding flag and the received invite and donation counts.
 */
package com.sellerex.id.util.donation

data class NotificationBadgeData(
    val needsOnboarding: Boolean,
    val receivedInvites: Int,
    val receivedDonations: Int
)
