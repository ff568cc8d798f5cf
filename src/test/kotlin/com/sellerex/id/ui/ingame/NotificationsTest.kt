/*
 * Drives in-game notification cards end to end. Notifications come in through controller.enqueue,
 * the game's receiveNotifications, or handleNotification with a raw JSON string, and each test
 * then acts on the card's views or touch events. Results are checked on the stub's records
 * (friendships, requests, items, acknowledged pairs) and on the dialog the controller holds. The
 * controller and its mute date outlive each test, so start resets the account token and the unmute
 * date before anything is shown. show and received wait until the dialog has an item with an
 * inflated view.
 */
package com.sellerex.id.ui.ingame

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.model.IdNotification.VisibleNotification
import com.sellerex.id.model.IdPendingFriend
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.dialog.ConfirmDialog
import com.sellerex.id.ui.ingame.donation.NotificationDialog
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.util.Either
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** In-game notification cards over the example game's own activity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var game: ExampleGame
    /**
     * Read from the shared services on every access, not cached, so it follows any new setup.
     */
    private val controller get() = SupercellId.sharedServices.notificationController
    /**
     * Null when the controller holds no dialog or its reference is cleared; the tests use this to
     * tell that the dialog closed.
     */
    private val dialog get() = controller.dialogRef?.get()
    /**
     * 60 × 60 × 1000 ms.
     */
    private val hour = 3_600_000L
    /** The time as the SDK's dates read it. */
    private fun now() = Date().time

    /** The game signed in as [scid]; its account token is the one the stand-in knows for Alice. */
    private fun start(scid: String? = "a") {
        // A null scid still starts the game as "a" before logging out.
        game = StubGame.start(scid ?: "a")
        // The SDK's store outlives a test: a game without an account signs the last one out.
        if (scid == null) SupercellId.logOut()
        val services = SupercellId.sharedServices
        services.updateConfiguration(services.config.copy(_gameAccountToken = stub.token("a")), services.account)
        // Clears a mute left by an earlier test, as the controller outlives the test.
        controller.setUnmuteDate(null)
    }

    private fun show(notification: VisibleNotification): NotificationDialog.NotificationItem {
        // Enqueues, then waits until the dialog has a card equal to the notification with its view
        // inflated, and returns that card.
        controller.enqueue(game, notification)
        settle { dialog?.items?.any { it.notification == notification && it.view != null } == true }
        return dialog!!.items.first { it.notification == notification }
    }

    private fun receivedDonation(): VisibleNotification.DonationReceived {
        // The stub item starts as RECEIVE_PENDING from donor "b", as a received donation would.
        val item = stub.addItem("a", "magic", JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", "b")
            .put("donatorProfileName", "Bob").put("timestamp", now()))
        // Mirrors the stub item into the notification data; the token is "t-" followed by the item
        // id.
        val json = JSONObject().put("id", item.id).put("productId", item.productId).put("type", "SEASON_PASS")
            .put("applications", JSONArray(listOf("magic"))).put("status", item.status).put("token", "t-${item.id}")
        // Issued now and expiring in an hour. The !! fails the test if fromJson rejects the data.
        return VisibleNotification.DonationReceived.fromJson(json, Date(), Date(now() + hour), Date(0))!!
    }

    private fun invite(scid: String) =
        VisibleNotification.InviteToPlay(scid, null, null, "legends://open", "legends", Date(), Date(now() + hour), Date(0))

    private fun davesRequest() = VisibleNotification.FriendRequestCreated.fromJson(JSONObject().put("scid", "d").put("name", "Dave"),
        Date(), Date(now() + hour), Date(0))!!

    /** Presses [view] at the first x and moves it through the others, lifting at the last. */
    private fun drag(view: View, vararg xs: Float) {
        // All events share the down time t and the event time t+100, at a fixed y of 20. drag(v,
        // 10f, 400f, 800f) sends DOWN at 10, MOVE at 400 and UP at 800. With two values there is
        // no MOVE; with one, only DOWN is sent, because the when matches index 0 first.
        val t = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, action, x, 20f, 0))
        }
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails the
     * test.
     */
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    /** The game hands the SDK what its push channel brought; the card of type [T] shows. */
    private inline fun <reified T> received(): NotificationDialog.NotificationItem {
        // The game pulls its pending notifications from the stub; the wait then takes the first
        // card of type T.
        game.receiveNotifications()
        settle { dialog?.items?.any { it.notification is T && it.view != null } == true }
        return dialog!!.items.first { it.notification is T }
    }

    /** [from] donates a magic season pass to the game's player. */
    private fun donate(from: String) {
        stub.addItem(from, "magic")
        // The donor first owns a magic item, then donates a season pass to "a" through the stub's
        // donate endpoint.
        stub.call(from, "/api/inventory/v1/items.donate", mapOf("application" to "magic", "itemType" to "SEASON_PASS", "scid" to "a"))
    }

    private fun inviteBy(from: String) = stub.call(from, "/api/social/v1/ingame.invitetoplay", mapOf("scids" to "[\"a\"]"))

    /**
     * Builds the payload with type, issue time, the given expiration in ms and data, and hands it
     * over as a string. The data object is serialised at this point, so later changes to it do not
     * alter payloads already handed in.
     */
    private fun handedIn(type: String, expiration: Long, data: JSONObject) = SupercellId.handleNotification(game,
        JSONObject().put("type", type).put("issuedAt", now()).put("expiration", expiration).put("data", data).toString())

    @Test
    fun friendRequestFromAnotherPlayerShowsItsCardAndAcceptMakesTheFriendship() {
        start()
        stub.addPlayer("e", "Eve", "magic" to 5)
        // The new player "e" sends a request to "a" through the stub; the card arrives through the
        // game's own fetch.
        stub.call("e", "/api/social/v2/friends.createRequest", mapOf("scids" to "[\"a\"]"))
        val card = received<VisibleNotification.FriendRequestCreated>()

        click(card.view!!, R.id.acceptButton)
        // Accepting creates the friendship and also removes the e-to-a request.
        settle { setOf("a", "e") in stub.friendships && ("e" to "a") !in stub.requests }
        // The card then switches to its result state, with the OK button showing.
        settle { dialog?.items?.any { it.view?.findViewById<View>(R.id.okButton)?.visibility == View.VISIBLE } == true }
    }

    @Test
    fun donationSentToThePlayerShowsItsCardAndAcceptMovesItIntoTheInventory() {
        start()
        donate("b")
        val card = received<VisibleNotification.DonationReceived>()
        // The id of the item inside the card, used to follow it in the stub.
        val id = (card.notification as VisibleNotification.DonationReceived).shopItem.id

        click(card.view!!, R.id.acceptButton)
        settle { stub.items[id]?.status?.getString("status") == "RECEIVE_COMPLETE" }
    }

    @Test
    fun inviteToPlaySentShowsItsCardAndAMuteHidesTheNextOne() {
        start()
        inviteBy("b")
        val card = received<VisibleNotification.InviteToPlay>()
        // The snooze button opens the mute dialog. Its options are the ViewGroup children of the
        // container, and the first option is picked.
        click(card.view!!, R.id.snoozeButton)
        val rows = (ShadowDialog.getLatestDialog() as MuteInvitesDialog).findViewById<ViewGroup>(R.id.rowsContainer)
        click((0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<ViewGroup>()[0], R.id.selectButton)

        // The next invite comes before a donation, which shows.
        inviteBy("d")
        donate("b")
        received<VisibleNotification.DonationReceived>()
        // The muted invite is neither shown nor queued behind the donation card.
        assertFalse(dialog!!.items.any { it.notification is VisibleNotification.InviteToPlay }
            || dialog!!.pending.any { it is VisibleNotification.InviteToPlay })
    }

    @Test
    fun handedInExpiredOrUnknownShowsNothingPromotionAndCustomAsTheySay() {
        start()
        val custom = JSONObject().put("messageKey", "ingame_custom_message").put("link", "magic://event").put("logoImageKey", "id_logo_black.png")
        // Expired an hour ago, so it shows nothing.
        handedIn("Custom", now() - hour, custom)
        // An unknown type shows nothing either.
        handedIn("Unknown", now() + hour, custom)
        // The example game does not allow personalised offers: the promotion is acknowledged so.
        handedIn("Promotion", now() + hour, JSONObject().put("link", "magic://shop").put("openKey", "open").put("dismissKey", "dismiss")
            .put("token", "t-promotion").put("messageKey", "promotion_message").put("iconKey", "id_logo_black.png").put("targetApplication", "magic"))
        // put returns the same object, now with a name. The earlier payloads were already
        // serialised, so they do not change.
        handedIn("Custom", now() + hour, custom.put("name", "Eve"))
        settle { dialog?.items?.any { it.view != null } == true }
        // single() shows that only this last custom notification produced a card.
        val card = dialog!!.items.single()
        assertEquals("Eve", (card.notification as VisibleNotification.Custom).name)
        // The stub records the promotion's token as acknowledged with "not-allowed".
        settle { "not-allowed" to "t-promotion" in stub.acknowledged }

        // A tap opens its link.
        val t = SystemClock.uptimeMillis()
        // DOWN and UP at the same point and time count as a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { card.view!!.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 10f, 20f, 0)) }
        // The tap starts an activity whose data is the custom notification's link.
        assertEquals("magic://event", shadowOf(game).nextStartedActivity.dataString)
    }

    @Test
    fun donationCardOverTheGameAcceptMovesItIntoTheInventoryAndAcknowledges() {
        start()
        // The shop is loaded first, so at the end its received list can be checked for the
        // accepted donation.
        val shop = SupercellId.sharedServices.shop
        shop.getItems()
        settle { shop.value?.shopItems?.left != null }
        val donation = receivedDonation()
        val card = show(donation)
        // The dialog is attached to the game's own activity.
        assertSame(game, dialog!!.activity)
        // Showing the card is acknowledged to the stub with "show" and the notification's token.
        settle { "show" to donation.token in stub.acknowledged }

        click(card.view!!, R.id.acceptButton)
        settle { stub.items[donation.shopItem.id]?.status?.getString("status") == "RECEIVE_COMPLETE" }
        // The result is shown on the card, or on a new one when it came after the card's timeout.
        settle { dialog?.items?.any { it.view?.findViewById<View>(R.id.okButton)?.visibility == View.VISIBLE } == true }

        // A result re-presented after the timeout shows on its own card; the accepted donation
        // does not come back into the received ones.
        settle { dialog == null }
        // accept builds the result notification from the item. It is shown while no dialog is
        // open, so it gets a card of its own.
        show(donation.accept(Either.Left(donation.shopItem)))
        // The shop's received donations no longer include the accepted item.
        assertFalse(shop.value!!.shopItems.left!!.donationsReceived.any { it.id == donation.shopItem.id })
    }

    @Test
    fun donationDeclinedThroughTheConfirmDialog() {
        start()
        val donation = receivedDonation()
        val card = show(donation)

        // Rejecting asks first. The ConfirmDialog's OK button is found through its window's decor
        // view.
        click(card.view!!, R.id.rejectButton)
        val confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        click(confirm.window!!.decorView, R.id.okButton)
        // Declining removes the item from the stub entirely.
        settle { donation.shopItem.id !in stub.items }
        // The card is gone, either because the dialog closed or because the dialog dropped the
        // card.
        settle { dialog == null || card !in dialog!!.items }
    }

    @Test
    fun inviteMuteSetsTheUnmuteDateAndLaterInvitesStayHidden() {
        start()
        val card = show(invite("b"))
        click(card.view!!, R.id.snoozeButton)
        val mute = ShadowDialog.getLatestDialog() as MuteInvitesDialog
        val rows = mute.findViewById<ViewGroup>(R.id.rowsContainer)
        // Picks the second mute option.
        click((0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<ViewGroup>()[1], R.id.selectButton)

        // Milliseconds left until the invites unmute.
        val until = controller.unmuteDate!!.time - now()
        // The second row (8 hours) mutes for longer than the first (1 hour).
        assertTrue("8 hours, was $until ms", until in hour + 1..8 * hour)
        // The date is kept for the next start.
        val prefs = game.getSharedPreferences("NotificationQueue", 0)
        // Saved under "unmuteData" in the "NotificationQueue" preferences, equal to the
        // controller's date in ms.
        settle { prefs.getLong("unmuteData", 0) == controller.unmuteDate!!.time }

        val later = invite("c")
        // The later invite is enqueued directly and a donation is then shown. The donation card
        // appearing proves the queue ran, while the invite becomes neither a card nor pending.
        controller.enqueue(game, later)
        val donation = receivedDonation()
        show(donation)
        assertFalse(dialog!!.items.any { it.notification == later } || later in dialog!!.pending)

        // A date in the past unmutes.
        controller.setUnmuteDate(Date(now() - 1000))
        // show waits for the invite's card, which appears only if the past date no longer mutes.
        show(invite("d"))
    }

    @Test
    fun addIngameFriendsCardShowsOnceTheWindowIsClosedWhileSomeoneIsLeftToAdd() {
        start()
        // Presenting starts the window's MainActivity. That intent is built into an activity and
        // taken through setup, pause, stop and destroy, which closes the window.
        SupercellId.present(game, PresentationInfo.Default(null, null))
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().pause().stop().destroy()
        // The game's one friend, Bob, has no ID and no request yet.
        val card = VisibleNotification.AddIngameFriends("t-add", Date(), Date(now() + hour), Date(0))
        show(card)
        // Once requested from this game, nobody is left to add.
        stub.inGameRequests.add("a" to ("magic-prod" to "player-2"))
        // A friends fetch under way from before the request ends first; the next one holds it.
        val friends = SupercellId.sharedServices.friends
        // Waits out the fetch already running, so its older result cannot answer shouldShow.
        friends.getFriends().let { running -> settle { running.isCompleted } }
        friends.lastFetchTime = 0
        // shouldShow answers asynchronously; once done it must be false, as nobody is left to add.
        val shown = controller.shouldShow(card)
        settle { shown.isCompleted }
        assertFalse(shown.getCompleted())
    }

    @Test
    fun swipeDismissAcknowledgesDismiss() {
        start(null)
        // One pending friend, "d", with a count of 1.
        val pending = VisibleNotification.FriendRequestsPending("t-pending", listOf(IdPendingFriend(JSONObject().put("scid", "d"))),
            1, false, Date(), Date(now() + hour), Date(0))
        val view = show(pending).view!!

        // A horizontal swipe from x 10 to 800, with a move at 400.
        drag(view, 10f, 400f, 800f)
        settle { "dismiss" to "t-pending" in stub.acknowledged }
        // The only card was dismissed, so the dialog is gone.
        assertEquals(null, dialog)
    }

    @Test
    @Config(qualifiers = "w800dp-land")
    fun cardTappedWithAPixelsMoveOpensMessagesInAWideLandscapeGame() {
        start()
        val view = show(davesRequest()).view!!
        // The card is 572 dp wide.
        assertTrue(view.width > 0)
        // A one-pixel move between DOWN and UP still counts as a tap.
        drag(view, 10f, 11f)
        // The tap opens the window with a Messages presentation in its "INFO" extra.
        assertTrue(shadowOf(game).nextStartedActivity.getParcelableExtra<PresentationInfo>("INFO") is PresentationInfo.Messages)
    }
}
