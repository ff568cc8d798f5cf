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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun confirmSendsRequestsForThePickedFriends() {
        stub.inGameRequests.clear()
        val window = AccountWindow.open()
        val profile = SupercellId.sharedServices.profile.fetchProfile()
        awaitUntil { profile.isCompleted }
        // The stand-in's profile may still change its name.
        MainActivity.showOnboardingIfNeeded(window, profile.getCompleted(), false, false)
        // The game's one in-game friend, Bob as player-2, without an ID.
        awaitUntil { window.find<InviteFriendsFragment2>()?.rows?.any { it is InviteFriendsFragment2.FriendRow } == true }
        window.findViewById<View>(R.id.friend_container).performClick()
        window.findViewById<View>(R.id.profile_continue_button).performClick()
        awaitUntil { stub.inGameRequests.isNotEmpty() }
        assertEquals("player-2", stub.inGameRequests.single().second.second)
    }
}
