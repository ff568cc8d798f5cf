/*
 * Opens the game screen for the "magic" game on top of a public-profile window and checks what its
 * list shows. openGame is shared with the donate test. It opens the window, waits for the profile
 * and shop loads, runs beforePush, then pushes the game entry and returns the new top fragment.
 * Each test seeds the stub in the setUp lambda. It then polls the RecyclerView's rows with
 * awaitUntil or settle until the loads have landed, and only then asserts.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.publicprofile.ProfileState
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.publicprofile.awaitBody
import com.sellerex.id.ui.publicprofile.openWindow
import com.sellerex.id.ui.publicprofile.rowView
import com.sellerex.id.ui.publicprofile.rows
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.view.PassesView
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The game's screen, pushed as a game row of the own profile's games tab pushes it (GameOpenClickListener);
 * the window opens on Bob's profile, as the own profile's layout is not ours to mend.
 */
internal fun openGame(setUp: () -> Unit = {}, beforePush: () -> Unit = {}): GameFragment {
    // setUp is handed to openWindow, so stub changes made there are in place for the window's
    // first loads.
    val window = openWindow(PresentationInfo.PublicProfile("b"), setUp)
    val profile = window.awaitBody<PublicProfileFragment>()
    // Its own loads are done before [beforePush] sets the stand-in's failures up.
    awaitUntil { profile.profileState is ProfileState.Loaded && SupercellId.sharedServices.shop.value?.shopItems?.left?.inventory?.isNotEmpty() == true }
    beforePush()
    // The entry takes the signed-in player's resolved profile, which can be null through the safe
    // call, and the game key "magic". awaitBody then returns the top fragment, typed as
    // GameFragment by the return type.
    window.pushEntry(GameFragment.BackStackEntry(SupercellId.sharedServices.profile.value?.resolvedProfile, "magic"))
    return window.awaitBody()
}

@RunWith(RobolectricTestRunner::class)
class GameFragmentTest {
    /**
     * Looked up on every access, so it needs the fragment's view to exist and always gives the
     * current list.
     */
    private val GameFragment.list get() = requireView().findViewById<RecyclerView>(R.id.contentList)

    @Test
    fun gameShowsItsPassesAndTheFriendsRankedByScore() {
        val fragment = openGame({
            stub.addPlayer("e", "Eve", "magic" to 50)
            stub.befriend("a", "e")
            stub.addItem("a", "magic"); stub.addItem("a", "magic"); stub.addItem("a", "legends")
        })
        // Waits for the passes row and for a score on every game row. all() is true when there are
        // no game rows, so the list assertion below is what shows they arrived.
        awaitUntil { fragment.list.rows().any { it is PassesRow } && fragment.list.rows().filterIsInstance<GameRow>().all { it.score != null } }
        // Three items were added but only two are for "magic", the game openGame pushes, so the
        // one passes row holds two passes.
        assertEquals(2, fragment.list.rows().filterIsInstance<PassesRow>().single().passes.size)
        // Rows are expected in descending score order: 300, 120, then the seeded player at 50.
        assertEquals(listOf("Bob" to 300, "Alice" to 120, "Eve" to 50),
            fragment.list.rows().filterIsInstance<GameRow>().map { it.name to it.score })
        // Index 1 is the signed-in player "a", drawn as the OwnRow subtype of GameRow.
        assertEquals(OwnRow::class, fragment.list.rows().filterIsInstance<GameRow>()[1]::class)
    }

    @Test
    fun passesRowDrawsItsIconsAndLabelsItsButtons() {
        val fragment = openGame({ stub.addItem("a", "magic"); stub.addItem("a", "magic") })
        // Two magic items were added, so the wait ends when the passes row holds both.
        awaitUntil { fragment.list.rows().filterIsInstance<PassesRow>().singleOrNull()?.passes?.size == 2 }
        val position = fragment.list.rows().indexOfFirst { it is PassesRow }
        // The row may be off screen. findViewByPosition returns a view only after scrolling to the
        // row and settling until the layout manager has bound it.
        fragment.list.scrollToPosition(position)
        settle { fragment.list.layoutManager!!.findViewByPosition(position) != null }
        val row = fragment.list.layoutManager!!.findViewByPosition(position)!!
        val buttons = listOf(row.findViewById<TextView>(R.id.activateButton), row.findViewById<TextView>(R.id.donateButton))
        // Waits until both labels are non-empty before reading them.
        settle { buttons.all { it.text.isNotEmpty() } }
        // The first entry is the PassesView child count, one icon per pass.
        assertEquals(listOf("2", "Activate", "Donate"),
            listOf(row.findViewById<PassesView>(R.id.passesIcons).childCount.toString()) + buttons.map { it.text.toString() })
    }

    @Test
    fun leavingBeforeTheScoresArriveRebuildsNoRows() {
        // Each uncaught exception on any thread is collected instead of crashing. Work that
        // finishes after the fragment has left therefore shows up in the final assertion.
        val errors = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        // held opens once the other thread owns the stub's lock; release lets that thread go.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        try {
            val fragment = openGame({ stub.addItem("a", "magic") })
            val window = fragment.requireActivity() as MainActivity
            awaitUntil { fragment.topFriendRows?.any { it.score != null } == true }
            // The stand-in answers nothing while this thread holds it.
            thread { synchronized(stub) { held.countDown(); release.await() } }
            // From here the stub cannot answer until release is counted down.
            held.await()
            // Kept so that a replacement of the rows can be detected by identity.
            val shown = fragment.topFriendRows
            // Declining Dave's request changes the friends at once, so the screen loads the scores again.
            SupercellId.sharedServices.friends.cancelRequest("d")
            // The fragment is popped and detached while the score reload is still blocked.
            window.onBackPressed()
            settle { !fragment.isAdded }
            release.countDown()
            // The blocked reload finishes only after the fragment is gone. The wait ends when its
            // result has replaced topFriendRows.
            awaitUntil { fragment.topFriendRows !== shown }
        } finally {
            // Counting down again does nothing at zero, and it frees the locking thread if the
            // test failed earlier.
            release.countDown()
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing stack traces as strings puts any captured error into the failure message.
        assertEquals(emptyList<String>(), errors.map { it.stackTraceToString() })
    }
}
