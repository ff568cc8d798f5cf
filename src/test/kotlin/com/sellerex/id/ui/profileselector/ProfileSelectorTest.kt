/*
 * Checks the saved-accounts list: switching to and forgetting Bob's stored account, and rebinding
 * a row. bobsRow opens the account window with Bob stored beside Alice and waits until a laid-out
 * row shows his name, handing back the window and that row for the test to tap.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.settings.AccountWindow
import com.sellerex.id.ui.settings.AccountWindow.confirm
import com.sellerex.id.util.RowAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The saved accounts: Alice signed in, Bob stored too. */
@RunWith(RobolectricTestRunner::class)
class ProfileSelectorTest {
    /**
     * A fresh account for "b" with a token from the stub, rebuilt on each read.
     */
    private val bob get() = IdAccount("b", stub.token("b"), "b@example.com", null, "player-b", true)

    private fun bobsRow(): Pair<MainActivity, View> {
        val window = AccountWindow.open(listOf(bob))
        var row: View? = null
        awaitUntil {
            val list = window.findViewById<RecyclerView>(R.id.profileList)
            // Scans only the children laid out, so the wait repeats until Bob's row is among them.
            row = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.profileName)?.text == "Bob" }
            row != null
        }
        return window to row!!
    }

    @Test
    fun switchesToASecondStoredAccount() {
        val (window, row) = bobsRow()
        row.findViewById<View>(R.id.profileAccountView).performClick()
        // Switching asks first; confirm taps OK on that dialog.
        window.confirm()
        // The game loads the chosen account and the window shows its profile.
        assertTrue(awaitCallback("loadAccount(").contains("\"scid\":\"b\""))
        settle { window.findViewById<TextView>(R.id.profile_name)?.text?.toString() == "Bob" }
        assertEquals("b", SupercellId.sharedServices.account?.supercellId)
        // The account switched to moves to the front of the stored list.
        assertEquals(listOf("b", "a"), SupercellId.accounts.take(2).map { it.supercellId })
    }

    @Test
    fun aRowReboundFromOneWithoutLevelsShowsTheLevels() {
        val (window, _) = bobsRow()
        val list = window.findViewById<RecyclerView>(R.id.profileList)
        val adapter = list.adapter as RowAdapter
        // The rows are then replaced directly: first Bob's row with the profile's connected system
        // removed, then his own; the holder is made and bound by hand, so no layout is needed.
        val bobs = adapter.rows.filterIsInstance<ProfileSelectorFragment.ProfileRow>().first { it.name == "Bob" && it.levels != null }
        // As RecyclerView reuses a view: one holder shows a row without levels, then Bob's.
        adapter.rows = listOf(bobs.copy(profile = bobs.profile.copy(connectedSystem = null)), bobs)
        val holder = adapter.onCreateViewHolder(list, bobs.viewType)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // The level label must show again after the binding of a row without a connected system.
        assertEquals(View.VISIBLE, holder.containerView.findViewById<View>(R.id.systemLevelLabel).visibility)
    }

    @Test
    fun forgetsAStoredAccount() {
        val (window, row) = bobsRow()
        row.findViewById<View>(R.id.deleteAccountButton).performClick()
        window.confirm()
        awaitUntil { SupercellId.accounts.none { it.supercellId == "b" } }
        // Forgetting a stored account leaves Alice signed in.
        assertEquals("a", SupercellId.sharedServices.account?.supercellId)
    }
}
