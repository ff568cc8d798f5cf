package com.sellerex.id.ui.onboarding

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.settings.AccountWindow
import com.sellerex.id.ui.settings.AccountWindow.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private fun openOnboarding(name: String? = null): MainActivity {
        stub.inGameRequests.clear()
        val window = AccountWindow.open()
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
        assertEquals("player-2", stub.inGameRequests.single().second.second)
    }

    @Test
    fun skipSendsNothingAndAProfileWithoutANameGetsTheGamesNickname() {
        val window = openOnboarding(name = null)
        awaitUntil { window.find<InviteFriendsFragment2>()?.rows != null }
        window.findViewById<View>(R.id.profile_continue_button).performClick()
        awaitUntil { stub.players.getValue("a").name == "Player" }
        assertEquals(emptySet<Any>(), stub.inGameRequests)
        assertTrue(window.entryList.last() !is OnboardingFlowFragment.BackStackEntry)
    }
}
