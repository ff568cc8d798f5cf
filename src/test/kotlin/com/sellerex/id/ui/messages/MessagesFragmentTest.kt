/*
 * Drives the messages screen through WindowRows: each test seeds the stub server in the block
 * given to open, then taps buttons in row views. Rows are read from the messages list's adapter,
 * so checks follow the row model rather than what is laid out. rowView hands back a bound view
 * whose buttons act on the live screen. Effects are checked on the stub's items, requests and
 * friendships and on the callbacks the example game records, and WindowRows.close shuts the window
 * after every test.
 */
package com.sellerex.id.ui.messages

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.stubs.IdServerStub
import com.sellerex.id.ui.WindowRows
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.settings.AccountWindow.find
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.MessageRow as InfoMessageRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The messages screen against the stand-in: received donations and friend requests. */
@RunWith(RobolectricTestRunner::class)
class MessagesFragmentTest {
    @After
    fun close() = WindowRows.close()

    /**
     * Set by open; every helper below reads it, so open must come first in a test.
     */
    private lateinit var screen: WindowRows

    private fun open(given: () -> Unit) {
        screen = WindowRows.open(PresentationInfo.Messages()) { given() }
    }

    private val rows: List<Row> get() = screen.rows(R.id.messagesList)

    private fun rowView(match: (Row) -> Boolean) = screen.rowView(R.id.messagesList, match)

    /**
     * Adds a pending received item for "a" in the game "magic", naming the donor by id and by the
     * stub's player name (null for an unknown id), and returns the item so tests can match its id
     * and read its status.
     */
    private fun gift(from: String) = stub.addItem("a", "magic", JSONObject().put("status", "RECEIVE_PENDING")
        .put("donatorAccountId", from).put("donatorProfileName", stub.players[from]?.name).put("timestamp", 1L))

    @Test
    fun donationAcceptedMovesIntoInventoryAndDeclinedAfterConfirm() {
        lateinit var accepted: IdServerStub.Item
        lateinit var declined: IdServerStub.Item
        open { accepted = gift("b"); declined = gift("d") }
        // Accepting removes the row and marks the item complete on the stub, after which the
        // game's setShopItems callback arrives with products.
        rowView { it is DonationRow && it.donation.id == accepted.id }.findViewById<View>(R.id.confirmButton).performClick()
        awaitUntil { rows.none { it is DonationRow && it.donation.id == accepted.id } }
        assertEquals("RECEIVE_COMPLETE", accepted.status.getString("status"))
        awaitUntil { ExampleGame.callbacks.any { it.startsWith("setShopItems(products=[IdShopProduct") } }

        // Declining asks first: the item stays on the stub until the confirm dialog is accepted.
        rowView { it is DonationRow && it.donation.id == declined.id }.findViewById<View>(R.id.declineButton).performClick()
        assertTrue(declined.id in stub.items)
        screen.confirmDialog()
        awaitUntil { declined.id !in stub.items && rows.none { it is DonationRow } }
    }

    @Test
    fun friendRequestAcceptedAndRejectedThenEmpty() {
        // Eve is added with a request to Alice; waiting for the game's friends( callback lets the
        // friend lists be answered once before the rows are used.
        open { stub.addPlayer("e", "Eve", "magic" to 1); stub.requests["e" to "a"] = 3000L }
        SupercellId.requestFriends()
        awaitCallback("friends(")
        // A tap on a request opens its sender's profile; back returns to the messages.
        rowView { it is FriendRequestRow && it.scid == "e" }.findViewById<View>(R.id.messageContainer).performClick()
        // The messages leave the window once the transition has ended.
        settle { (screen.top as? PublicProfileFragment.BackStackEntry)?.scid == "e" && screen.window.find<MessagesFragment>() == null }
        screen.window.popBackStack()
        settle { screen.window.find<MessagesFragment>()?.isVisible == true }
        // Dave's request to Alice is already on the stub; accepting it adds the pair to
        // friendships and drops its row.
        rowView { it is FriendRequestRow && it.scid == "d" }.findViewById<View>(R.id.confirmButton).performClick()
        awaitUntil { setOf("a", "d") in stub.friendships && rows.none { it is FriendRequestRow && it.scid == "d" } }
        // The game hears of its new friend.
        assertEquals("friendsChanged([Bob, Dave])", awaitCallback("friendsChanged("))
        rowView { it is FriendRequestRow && it.scid == "e" }.findViewById<View>(R.id.declineButton).performClick()
        awaitUntil { ("e" to "a") !in stub.requests && rows == listOf(InfoMessageRow("account_messages_no_new_messages")) }
        // Declining Eve leaves the earlier friendship with Bob and the new one with Dave.
        assertEquals(setOf(setOf("a", "b"), setOf("a", "d")), stub.friendships)
    }

    @Test
    fun aRequestRowBoundWhereADonationRowWasStaysEnabled() {
        open { gift("b") }
        rowView { it is DonationRow }
        rowView { it is FriendRequestRow && it.scid == "d" }
        val list = screen.window.findViewById<RecyclerView>(R.id.messagesList)
        val adapter = list.adapter as RowAdapter
        // The holder below is created for the donation's view type and then bound to the request
        // too; RecyclerView reuses a holder only within one view type, so this path occurs when
        // both rows share it.
        val donation = rows.indexOfFirst { it is DonationRow }
        // As RecyclerView reuses a view: one holder shows the donation, then the request.
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(donation))
        adapter.onBindViewHolder(holder, donation)
        adapter.onBindViewHolder(holder, rows.indexOfFirst { it is FriendRequestRow && it.scid == "d" })
        assertTrue(holder.containerView.findViewById<View>(R.id.messageContainer).isEnabled)
    }

    @Test
    fun anErrorShowsOneRowWhoseRetryRefreshesBoth() {
        open {}
        rowView { it is FriendRequestRow && it.scid == "d" }
        // The failure is keyed by the request path; the retry further down succeeds, as the rows
        // come back.
        stub.failures["/api/inventory/v1/items.list"] = "generic"
        SupercellId.sharedServices.shop.getItems()
        val error = rowView { it is ErrorRow }
        // One error row replaces the donations and the requests alike.
        assertEquals(1, rows.size)
        error.findViewById<View>(R.id.errorRetryButton).performClick()
        awaitUntil { rows.any { it is FriendRequestRow && it.scid == "d" } }
        // A server's failure names its status code: the stand-in answers 401 once it no longer knows the player.
        synchronized(stub) { stub.players.remove("a") }
        SupercellId.sharedServices.shop.getItems()
        val text = rowView { it is ErrorRow }.findViewById<TextView>(R.id.errorTextTextView)
        // The server error text has its [code] placeholder filled with the status.
        awaitUntil { text.text.toString() == stub.texts["api_error_server"]!!.replace("[code]", "401") }
    }
}
