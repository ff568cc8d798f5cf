/*
 * Receives ID notifications, applies their side effects to the friends cache, invite badge and
 * donation store, and decides when and whether visible ones appear. enqueue drops expired items
 * and runs handleNotification. It then either schedules a show at once while isResumed is true, or
 * parks the notification in queue for showNextNotification. A scheduled show waits until
 * notBefore, asks shouldShow, then runs ShowNotificationAction. A mute period in unmuteDate is
 * restored from and saved to shared preferences. As a DonationStore and FriendsCache listener, it
 * fades out or drops from pending the open dialog's donation and friend-request entries once their
 * state has moved on.
 */
package com.sellerex.id.util

import android.app.Activity
import android.content.Context
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.TransferState
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.donation.DonationReceivedNotification
import com.sellerex.id.ui.ingame.donation.FriendRequestCreatedNotification
import com.sellerex.id.ui.ingame.donation.NotificationDialog
import com.sellerex.id.util.donation.DonationStore
import com.sellerex.id.util.donation.FriendsCache
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList

internal class NotificationController(internal val context: Context) : DonationStore.Listener, FriendsCache.Listener {

    /**
     * Gates showing: while false, enqueue stores visible notifications in queue and
     * showNextNotification schedules nothing.
     */
    var isResumed: Boolean = false

    /**
     * Held weakly, so a dialog that has gone away reads as null, and clearAll and the listener
     * callbacks then skip it.
     */
    internal var dialogRef: WeakReference<NotificationDialog>? = null
    /**
     * Visible notifications waiting to be shown; showNextNotification sorts it and reads the head
     * without removing it.
     */
    internal val queue = LinkedList<IdNotification.VisibleNotification>()
    /**
     * End of the mute period; while it lies in the future, shouldShow rejects dismissible
     * notifications.
     */
    internal var unmuteDate: Date? = null

    init {
        // Same preferences file and key that SaveUnmuteDateAction writes.
        val settings = context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        val untilStamp: Date? = if (settings.contains("unmuteData")) { Date(settings.getLong("unmuteData", 0)) } else null

        // Example: a stored stamp already in the past becomes null here, and setUnmuteDate(null)
        // then has the stale key removed from preferences.
        setUnmuteDate(untilStamp?.takeIf { it.after(Date()) })
    }

    fun setUnmuteDate(date: Date?) {
        // Set before async so that SaveUnmuteDateAction, which reads thisRef.unmuteDate, persists
        // this new value.
        unmuteDate = date

        async(SaveUnmuteDateAction(this))
    }

    fun enqueue(activity: Activity, notification: IdNotification) {
        // Expired notifications are dropped before handleNotification, so they have no effect on
        // the caches, badge or store.
        if (notification.expiration.before(Date())) return

        // Runs for every unexpired notification, visible or not, before any display decision is
        // made.
        handleNotification(notification)

        if (notification is IdNotification.VisibleNotification) {

            if (isResumed) {
                val future = scheduleShow(activity, notification)

                // Only a NotificationsNoMoreAllowedError puts the notification back into queue; on
                // any other failure it is dropped.
                future.fail(NotificationErrorHandler(this, notification))
            } else {
                queue.add(notification)
            }
        }
    }

    fun clearAll() {
        queue.clear()
        dialogRef?.get()?.dismiss()
    }

    fun showNextNotification(activity: Activity) {
        // Sorting only matters with two or more entries; the head after sorting is the one tried
        // next.
        if (queue.size > 1) {
            queue.sortWith(NotificationComparator())
        }
        // peek leaves the notification in queue; when isResumed is false nothing is scheduled, and
        // it waits for a later call.
        queue.peek()?.let { nextNotification ->
            if (isResumed) {
                scheduleShow(activity, nextNotification)
                        .success(ClearNotificationAction(nextNotification, this, activity))
                        .fail(QueuedNotificationErrorHandler(nextNotification, this, activity))
            }
        }
    }

    private fun scheduleShow(activity: Activity, notification: IdNotification.VisibleNotification): Deferred<Unit> {
        // Example: a notBefore 3000 ms after now gives a delay of 3000 and the chain waits that
        // long; a notBefore in the past gives a negative delay and an already completed Deferred.
        val delay = notification.notBefore.time - Date().time

        // shouldShow runs only after the wait, so expiry, mute and settings are checked at show
        // time rather than at enqueue time.
        return (if (delay > 0) { delay(delay) } else { CompletableDeferred(Unit) }).thenAsync(DelayedShowAction(this, notification)).thenUi(ShowNotificationAction(this, activity, notification))
    }

    /**
     * Checks run in order and the first that fails returns false; some of them also acknowledge
     * the notification to eventApi with a reason string.
     */
    internal fun shouldShow(notification: IdNotification.VisibleNotification): Deferred<Boolean> {
        if (notification.expiration.before(Date())) {
            return CompletableDeferred(false)
        }
        // The mute applies only to dismissible notifications.
        if (notification.dismissible) {
            unmuteDate?.let { until ->
                if (until.after(Date())) {
                    return CompletableDeferred(false)
                }
            }
        }
        if (!notification.enabled) {
            MainActivity.current?.let { mainActivity ->
                return CompletableDeferred(false)
            }
        }
        val config = SupercellId.sharedServices.config
        // Silent notifications are suppressed while social features are off.
        if (notification.silent && !config.getSocialFeatureEnabled()) {
            return CompletableDeferred(false)
        }
        if (notification is IdNotification.VisibleNotification.DonationReceived) {
            if (notification.shopItem.applications.contains(config.game) && config.gameShowsDonationReceivedNotification) {
                // in-game will show its own notification so do not show ours
                return CompletableDeferred(false)
            }
        }
        if (notification is IdNotification.VisibleNotification.FriendRequestsPending) {
            // When canShowProfile is true, the pending-requests notification is acknowledged with
            // already-connected and not shown.
            if (SupercellId.sharedServices.canShowProfile()) {
                SupercellId.sharedServices.eventApi.acknowledgeNotification("already-connected", notification.token)
                return CompletableDeferred(false)
            }
        }
        // For AddIngameFriends with a profile, the answer comes from getFriends passed through
        // HasNewIngameFriendCheck, with errors handled by AlwaysFalseErrorHandler; without a
        // profile, it is shown only if SupercellId.ingameFriends is non-empty.
        return if (notification is IdNotification.VisibleNotification.AddIngameFriends) {
            if (SupercellId.sharedServices.canShowProfile()) {
                return SupercellId.sharedServices.friends.getFriends().then(HasNewIngameFriendCheck).mapFail(AlwaysFalseErrorHandler)
            }

            CompletableDeferred(!SupercellId.ingameFriends.isNullOrEmpty())
        } else if (notification is IdNotification.VisibleNotification.Promotion &&
            !SupercellId.isPersonalisedOffersEnabled()) {
            // Promotions are acknowledged with not-allowed and hidden when personalised offers are
            // disabled.
            SupercellId.sharedServices.eventApi.acknowledgeNotification("not-allowed", notification.token)
            return CompletableDeferred(false)
        } else {
            CompletableDeferred(true)
        }
    }

    /**
     * Applies a notification's effect to the friends cache, invite badge or donation store; only
     * the first matching branch of this chain runs, so branch order decides the handling of a
     * notification that matches several types.
     */
    private fun handleNotification(notification: IdNotification) {
        if (notification is IdNotification.FriendNotification) {
            val friendsCache = SupercellId.sharedServices.friends
            val friend = notification.friend
            friendsCache.dispatch(FriendsCache.FriendsAction.RequestAccepted(friend.supercellId))
            friendsCache.friendsCacheField?.addFriends(listOf(friend))
            // The new friend is recorded with the current time as the start of the friendship.
            friendsCache.updateRelationships(listOf(friend.supercellId), IdRelationshipStatus.Acquaintance.Friends(Date()))
        } else if (notification is IdNotification.ScidDeletedNotification) {
            val friendsCache = SupercellId.sharedServices.friends
            val scid = notification.scid
            friendsCache.dispatch(FriendsCache.FriendsAction.Remove(scid))
            friendsCache.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
        } else if (notification is IdNotification.ScidUpdateNotification) {
            // Handled like the deleted case, but it also lowers the received-invite count by one.
            val friendsCache = SupercellId.sharedServices.friends
            val scid = notification.scid
            friendsCache.dispatch(FriendsCache.FriendsAction.Remove(scid))
            SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
            friendsCache.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
        } else if (notification is IdNotification.ScidNotification) {
            val friendsCache = SupercellId.sharedServices.friends
            val scid = notification.scid
            friendsCache.dispatch(FriendsCache.FriendsAction.Remove(scid))
            // Unlike the deleted and update cases, the friend is also removed from
            // friendsCacheField when that cache exists.
            friendsCache.friendsCacheField?.removeFriend(scid)
            friendsCache.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
        } else if (notification is IdNotification.VisibleNotification.FriendRequestCreated) {
            // Only a request with no acceptResult is treated as new: it is added to the cache,
            // raises the invite count by one and marks the sender as having sent a request now.
            if (notification.acceptResult == null) {
                // request created, adding to local cache
                val friendsCache = SupercellId.sharedServices.friends
                friendsCache.dispatch(FriendsCache.FriendsAction.RequestCreated(notification.scid, notification.name, notification.link))
                SupercellId.sharedServices.notificationBadge.addReceivedInvites(+1)
                friendsCache.updateRelationships(listOf(notification.scid), IdRelationshipStatus.Acquaintance.RequestReceived(Date()))
            }
        } else if (notification is IdNotification.UserIdNotification) {
            val donationStore = SupercellId.sharedServices.shop
            donationStore.dispatch(DonationStore.Action.DonationAccepted(notification.id))
        } else if (notification is IdNotification.PlayerIdNotification) {
            val donationStore = SupercellId.sharedServices.shop
            donationStore.dispatch(DonationStore.Action.DonationRejected(notification.id))
        } else if (notification is IdNotification.VisibleNotification.DonationReceived && notification.acceptResult == null) {
            // A donation that already has an accept result is not put back into the store, nor
            // handed to the game, again.
            val donationStore = SupercellId.sharedServices.shop
            val shopItem = notification.shopItem
            donationStore.dispatch(DonationStore.Action.DonationReceived(shopItem))

            val config = SupercellId.sharedServices.config
            // This is the same condition under which shouldShow hides our own notice; here the
            // donation goes to SupercellId.donationReceivedNotifition and is acknowledged as
            // show-ingame.
            if (shopItem.applications.contains(config.game) && config.gameShowsDonationReceivedNotification) {
                shopItem.status.let { status ->
                    if (status is TransferState.DonationReceived) {
                        val donation = IdShopDonation(shopItem.id, shopItem.productId, status.fromScid, status.name, status.avatarImage)
                        SupercellId.donationReceivedNotifition(donation)
                        SupercellId.sharedServices.eventApi.acknowledgeNotification("show-ingame", notification.token)
                    }
                }
            }
        } else if (notification is IdNotification.ShopItemsNotification) {
            val donationStore = SupercellId.sharedServices.shop
            val shopItems = notification.shopItems

            // Every item goes to the store, but only those listing the current game are passed on
            // to the game.
            donationStore.dispatch(DonationStore.Action.PurchasesReceived(shopItems))

            // call in-game to display purchases received
            val gameId = SupercellId.sharedServices.config.game
            val filtered = shopItems.filter { it.applications.contains(gameId) }
            if (filtered.isNotEmpty()) {
                // Example: items with productIds A, A and B for this game yield IdShopProduct(A,
                // 2) and IdShopProduct(B, 1).
                val products = filtered.groupBy { it.productId }.map { (gameProductId, items) -> IdShopProduct(gameProductId, items.size) }.toTypedArray()
                SupercellId.purchasesReceivedNotification(products)
                SupercellId.sharedServices.eventApi.acknowledgeNotification("show-ingame", notification.token)
            }
        }
    }

    /**
     * Receives a shop item id and its new transfer state; once the state is no longer
     * DonationReceived, open donation entries for that item fade out unless the user is accepting
     * them.
     */
    override fun onEvent(id: String, status: TransferState) {
        dialogRef?.get()?.let { dialog ->
            for (notification in dialog.items.filterIsInstance<DonationReceivedNotification>().filter { it.donationReceived.shopItem.id == id }) {
                if (status !is TransferState.DonationReceived) {
                    if (!notification.accepting) {
                        notification.dialog.fadeOut(notification)
                    }
                }
            }

            if (status !is TransferState.DonationReceived) {
                // filter builds a separate list, so the removals in forEach do not run while
                // pending itself is being iterated.
                dialog.pending.filterIsInstance<IdNotification.VisibleNotification.DonationReceived>().filter { it.shopItem.id == id }.forEach { dialog.pending.remove(it) }
            }
        }
    }

    /**
     * A matching friend-request entry fades out when the two become strangers, or when they become
     * friends while the user is not accepting that request.
     */
    override fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {
        dialogRef?.get()?.let { dialog ->
            for (notification in dialog.items.filterIsInstance<FriendRequestCreatedNotification>().filter { it.friendRequest.scid == scid }) {
                if (relationship is IdRelationshipStatus.Strangers || (relationship is IdRelationshipStatus.Acquaintance.Friends && !notification.accepting)) {
                    notification.dialog.fadeOut(notification)
                }
            }

            // Pending friend-request entries for this scid are dropped on either of these
            // relationship states.
            if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.Friends) {
                dialog.pending.filterIsInstance<IdNotification.VisibleNotification.FriendRequestCreated>().filter { it.scid == scid }.forEach { dialog.pending.remove(it) }
            }

        }
    }

    override fun onProfileChanged(profile: IdPublicProfile) {
        // Profile changes reuse the relationship handling, keyed by the profile's scid.
        onRelationshipChanged(profile.scid, profile.relationship)
    }
}
