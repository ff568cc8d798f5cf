/*
 * Opens the onboarding flow over the account window for a freshly fetched profile and checks what
 * its invite-friends step sends to the stub server. openOnboarding clears the recorded in-game
 * requests, sets the stored name, fetches the profile and waits for it before showing the
 * onboarding, so the flow sees that name.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.settings.AccountWindow
import com.sellerex.id.ui.settings.AccountWindow.find
import com.sellerex.id.view.Checkbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Deferred.getCompleted, used in openOnboarding, is marked experimental in kotlinx.coroutines,
 * hence the opt-in.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private fun openOnboarding(name: String? = null): MainActivity {
        stub.inGameRequests.clear()
        val window = AccountWindow.open()
        // Set after the window opens but before the fetch below, so the fetched profile carries
        // this name, null by default.
        stub.players.getValue("a").name = name
        val profile = SupercellId.sharedServices.profile.fetchProfile()
        awaitUntil { profile.isCompleted }
        // A profile without a name may still choose one.
        MainActivity.showOnboardingIfNeeded(window, profile.getCompleted(), false, false)
        return window
    }

    @Test
    fun confirmSendsRequestsForThePickedFriends() {
        val window = openOnboarding()
        // The game's one in-game friend, Bob as player-2, without an ID.
        awaitUntil { window.findViewById<View>(R.id.friend_container) != null }
        window.findViewById<View>(R.id.friend_container).performClick()
        window.findViewById<View>(R.id.profile_continue_button).performClick()
        awaitUntil { stub.inGameRequests.isNotEmpty() }
        // Each recorded request is sender to (game, player id); the inner second is the invited
        // player.
        assertEquals("player-2", stub.inGameRequests.single().second.second)
    }

    @Test
    fun skipSendsNothingAndAProfileWithoutANameGetsTheGamesNickname() {
        val window = openOnboarding(name = null)
        awaitUntil { window.find<OnboardingInviteFriendsFragment>()?.rows != null }
        window.findViewById<View>(R.id.profile_continue_button).performClick()
        awaitUntil { stub.players.getValue("a").name == "Player" }
        assertEquals(emptySet<Any>(), stub.inGameRequests)
        assertTrue(window.entryList.last() !is OnboardingFlowFragment.BackStackEntry)
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    fun theSuggestedRowIsLaidOutBelowTheHeaderAndATapChecksItsBox() {
        val window = openOnboarding()
        awaitUntil { window.find<OnboardingInviteFriendsFragment>()?.rows != null }
        val list = window.findViewById<RecyclerView>(R.id.friends_list)
        // Laid out again once the list's top padding makes room for the header card.
        settle { list.paddingTop > 0 && !list.isLayoutRequested }
        val row = list.findViewById<View>(R.id.friend_container)
        // The message reports padding and height when the row is hidden, for example when the
        // padding pushes it past the list's bottom.
        assertTrue("padding ${list.paddingTop}, height ${list.height}", row?.isShown == true)
        row!!.performClick()
        // Compared as one pair, so a failure shows both the selection and the checkbox state.
        assertEquals(setOf("player-2") to true,
            window.find<OnboardingInviteFriendsFragment>()!!.selectedIds to list.findViewById<Checkbox>(R.id.select_friend).isChecked)
    }
}
