/*
 * Turns badge data into the global notification badge: an onboarding flag and a count made of
 * received invites plus donations. Null data gives no onboarding and a count of 0.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.util.donation.NotificationBadgeData

internal object NotificationBadgeListener : (NotificationBadgeData?) -> Unit {
    override operator fun invoke(data: NotificationBadgeData?) {
        val needsOnboarding = data?.needsOnboarding ?: false
        val totalNotifications = if (data != null) {
            data.receivedInvites + data.receivedDonations
        } else {
            0
        }
        SupercellId.setNotificationBadge(needsOnboarding, totalNotifications)
    }
}
