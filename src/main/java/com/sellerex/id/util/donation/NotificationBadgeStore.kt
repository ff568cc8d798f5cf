/*
 * Keeps badge data in an observable value that changes only through BadgeAction reducers. Each Set
 * action copies the current data with one field replaced, or builds fresh data with that field set
 * and the rest false or zero. AddReceivedInvites only shifts an existing count, and each public
 * method dispatches exactly one action.
 */
package com.sellerex.id.util.donation

class NotificationBadgeStore : ObservableValue<NotificationBadgeData>() {
    sealed class BadgeAction : Action<NotificationBadgeData> {
        data class SetNeedsOnboardingTo(private val value: Boolean) : BadgeAction() {
            override fun reduce(state: NotificationBadgeData?): NotificationBadgeData {
                return state?.copy(needsOnboarding = value) ?: NotificationBadgeData(
                    needsOnboarding = value,
                    receivedInvites = 0,
                    receivedDonations = 0
                )
            }
        }

        data class SetReceivedInvitesTo(private val count: Int) : BadgeAction() {
            override fun reduce(state: NotificationBadgeData?): NotificationBadgeData {
                return state?.copy(receivedInvites = count) ?: NotificationBadgeData(
                    needsOnboarding = false,
                    receivedInvites = count,
                    receivedDonations = 0
                )
            }
        }

        data class AddReceivedInvites(private val delta: Int) : BadgeAction() {
            override fun reduce(state: NotificationBadgeData?): NotificationBadgeData? {
                // With no data yet the delta is not applied and the reducer returns null; with 2
                // invites, a delta of 3 gives 5 and a delta of -1 gives 1.
                return state?.let { it.copy(receivedInvites = it.receivedInvites + delta) }
            }
        }

        data class SetReceivedDonationsTo(private val count: Int) : BadgeAction() {
            override fun reduce(state: NotificationBadgeData?): NotificationBadgeData {
                return state?.copy(receivedDonations = count) ?: NotificationBadgeData(
                    needsOnboarding = false,
                    receivedInvites = 0,
                    receivedDonations = count
                )
            }
        }
    }

    fun setNeedsOnboarding(needsOnboarding: Boolean) {
        dispatch(BadgeAction.SetNeedsOnboardingTo(needsOnboarding))
    }

    /**
     * Sets an absolute count, unlike addReceivedInvites, which adds to the current one.
     */
    fun setReceivedInvites(count: Int) {
        dispatch(BadgeAction.SetReceivedInvitesTo(count))
    }

    fun addReceivedInvites(delta: Int) {
        dispatch(BadgeAction.AddReceivedInvites(delta))
    }
}
