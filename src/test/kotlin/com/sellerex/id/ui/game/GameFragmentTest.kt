package com.sellerex.id.ui.game

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.publicprofile.ProfileState
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.publicprofile.awaitBody
import com.sellerex.id.ui.publicprofile.openWindow
import com.sellerex.id.ui.publicprofile.rowView
import com.sellerex.id.ui.publicprofile.rows
import com.sellerex.id.util.ErrorRow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The game's screen, pushed as a game row of the own profile's games tab pushes it (GameOpenClickListener);
 * the window opens on Bob's profile, as the own profile's layout is not ours to mend.
 */
internal fun openGame(setUp: () -> Unit = {}, beforePush: () -> Unit = {}): GameFragment {
    val window = openWindow(PresentationInfo.PublicProfile("b"), setUp)
    val profile = window.awaitBody<PublicProfileFragment>()
    // Its own loads are done before [beforePush] sets the stand-in's failures up.
    awaitUntil { profile.profileState is ProfileState.Loaded && SupercellId.sharedServices.shop.value?.shopItems?.left?.inventory?.isNotEmpty() == true }
    beforePush()
    window.pushEntry(GameFragment.BackStackEntry(SupercellId.sharedServices.profile.value?.resolvedProfile, "magic"))
    return window.awaitBody()
}

@RunWith(RobolectricTestRunner::class)
class GameFragmentTest {
    private val GameFragment.list get() = requireView().findViewById<RecyclerView>(R.id.contentList)

    @Test
    fun gameShowsItsPassesAndTheFriendsRankedByScore() {
        val fragment = openGame({
            stub.addPlayer("e", "Eve", "magic" to 50)
            stub.befriend("a", "e")
            stub.addItem("a", "magic"); stub.addItem("a", "magic"); stub.addItem("a", "legends")
        })
        awaitUntil { fragment.list.rows().any { it is PassesRow } && fragment.list.rows().filterIsInstance<GameRow>().all { it.score != null } }
        assertEquals(2, fragment.list.rows().filterIsInstance<PassesRow>().single().passes.size)
        assertEquals(listOf("Bob" to 300, "Alice" to 120, "Eve" to 50),
            fragment.list.rows().filterIsInstance<GameRow>().map { it.name to it.score })
        assertEquals(OwnRow::class, fragment.list.rows().filterIsInstance<GameRow>()[1]::class)
    }
}
