/*
 * Pushes the donate screen over the game screen from openGame and donates a magic season pass to a
 * friend. The test clicks the friend's donate button. It then watches both the row's views and the
 * stub's item store until the transfer and the donor item's status show.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.ui.game.openGame
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.awaitBody
import com.sellerex.id.ui.publicprofile.rowView
import com.sellerex.id.ui.publicprofile.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DonateFragmentTest {
    /** The donate screen of the magic game, pushed over the game's screen as its pass section does. */
    private fun openDonate(setUp: () -> Unit): DonateFragment {
        val game = openGame(setUp)
        val window = game.mainActivity()!!
        // The entry takes the system field of the loaded game; game!! fails the test if the game
        // screen has not loaded it.
        window.pushEntry(DonateFragment.BackStackEntry(game.game!!.system))
        return window.awaitBody()
    }

    private val DonateFragment.list get() = requireView().findViewById<RecyclerView>(R.id.friendsList)

    @Test
    fun passIsDonatedToAFriendWhoPlaysTheGame() {
        val fragment = openDonate { stub.addItem("a", "magic") }
        val row = fragment.list.rowView { it is FriendRow && it.name == "Bob" }
        // Only friends who play the game are offered, so friend "c" has no row.
        assertFalse(fragment.list.rows().any { it is FriendRow && it.scid == "c" })
        // Waits for the button to be enabled before clicking it.
        awaitUntil { row.findViewById<View>(R.id.donateButton).isEnabled }
        row.findViewById<View>(R.id.donateButton).performClick()
        awaitUntil { row.findViewById<View>(R.id.donatePending).visibility == View.VISIBLE }
        // The stub's item map is read under its lock, the same lock it is held by while answering,
        // so the check sees a settled state.
        awaitUntil { synchronized(stub) { stub.items.values.any { it.owner == "b" } } }
        // The donor's item stays in the store with a DONATE_PENDING status.
        assertEquals("DONATE_PENDING", stub.items.values.first { it.owner == "a" }.status.getString("status"))
        // The sent donation keeps the row pending once the inventory is loaded again.
        awaitUntil { row.findViewById<View>(R.id.donateButton).visibility == View.GONE && row.findViewById<View>(R.id.donatePending).visibility == View.VISIBLE }
    }
}
