/*
 * Opens the "in-game-friends" page with a delegate whose in-game friend list is fixed, then adds
 * those friends one by one or all at once. A friend with an ID gets a request, and one who already
 * asked is accepted. One without an ID gets an in-game request by player id. The page lists only
 * the three who are not yet friends.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.ui.WindowRows
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The game's own friends: add one by scid, one by player id, and all after the confirm. */
@RunWith(RobolectricTestRunner::class)
class IngameFriendsFragmentTest {
    @After
    fun close() = WindowRows.close()

    /** Eve has an ID and is a stranger; Dave asked Alice; Xavier has no ID; Bob is already a friend. */
    private fun open() = WindowRows.open(PresentationInfo.Default("in-game-friends", null)) { game ->
        stub.addPlayer("e", "Eve", "magic" to 1); stub.inGameRequests.clear()
        // Sets the SDK up again with a delegate that forwards every call to the game except
        // getIngameFriends.
        SupercellId.setup(game, object : SupercellIdDelegate by game {
            // p-x has no scid; player-b is already a friend of "a".
            override fun getIngameFriends() = arrayOf(IdIngameFriend("p-e", "e", "eve", null, null, false),
                IdIngameFriend("p-d", "d", "dave", null, null, false), IdIngameFriend("p-x", null, "xavier", null, null, false),
                IdIngameFriend("player-b", "b", "bob", null, null, false))
        })
    }

    /**
     * Player ids of the listed friend rows, as a set so that order does not matter.
     */
    private fun WindowRows.friends() = rows(R.id.friendsList).filterIsInstance<FriendRow>().map { it.playerId }.toSet()

    /**
     * True when "a" has an in-game request to player id "p-x".
     */
    private fun sentToX() = stub.inGameRequests.any { it.first == "a" && it.second.second == "p-x" }

    @Test
    fun addOneByScidOneByPlayerIdAndAcceptOneWhoAsked() {
        val screen = open()
        // player-b, already a friend, is not listed.
        awaitUntil { screen.friends() == setOf("p-e", "p-d", "p-x") }
        for (id in listOf("p-e", "p-x", "p-d")) {
            screen.rowView(R.id.friendsList) { it is FriendRow && it.playerId == id }.findViewById<View>(R.id.addButton).performClick()
        }
        // The three clicks give a request to "e", an in-game request to "p-x", and a friendship
        // with "d", who had asked.
        awaitUntil { ("a" to "e") in stub.requests && sentToX() && setOf("a", "d") in stub.friendships }
        // Each added friend leaves the list.
        awaitUntil { screen.friends().isEmpty() }
    }

    @Test
    fun addAllAfterTheConfirmAndLeavingMarksThemSeen() {
        val screen = open()
        awaitUntil { screen.friends().size == 3 }
        screen.rowView(R.id.friendsList) { it is AddAllRow }.findViewById<View>(R.id.addAllFriendsButton).performClick()
        // Confirms the add-all dialog.
        screen.confirmDialog()
        awaitUntil { ("a" to "e") in stub.requests && sentToX() && setOf("a", "d") in stub.friendships }
        screen.window.onBackPressed()
        // Leaving marks all three player ids as seen in the client state.
        awaitUntil { SupercellId.sharedServices.clientState.value?.seenInGameFriends.orEmpty().containsAll(setOf("p-e", "p-d", "p-x")) }
    }
}
