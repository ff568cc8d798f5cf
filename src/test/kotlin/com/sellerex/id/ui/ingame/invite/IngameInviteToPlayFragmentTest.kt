/*
 * Opens the "invite-players" page, selects two friends by their row containers and sends the
 * invites. The stub must then record one (sender, receiver) pair for each. Setup makes "d" a
 * friend of "a" and clears earlier invites, so exactly two records are expected.
 */
package com.sellerex.id.ui.ingame.invite

import android.view.View
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.ui.WindowRows
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Inviting friends to play this game, from the "invite-players" page. */
@RunWith(RobolectricTestRunner::class)
class IngameInviteToPlayFragmentTest {
    @After
    fun close() = WindowRows.close()

    @Test
    fun invitingTwoFriendsReachesTheStub() {
        val screen = WindowRows.open(PresentationInfo.Default("invite-players", null)) { stub.befriend("a", "d"); stub.invitesToPlay.clear() }
        val invite = screen.window.findViewById<View>(R.id.inviteButton)
        for (scid in listOf("b", "d")) {
            // Clicking a friend's container selects that friend.
            screen.rowView(R.id.friendsList) { it is IngameInviteToPlayFragment.FriendRow && it.friend.scid == scid }
                .findViewById<View>(R.id.friendContainer).performClick()
        }
        invite.performClick()
        // Sending is asynchronous, so the test waits for both records.
        awaitUntil { stub.invitesToPlay.size == 2 }
        assertEquals(setOf("a" to "b", "a" to "d"), stub.invitesToPlay.toSet())
    }
}
