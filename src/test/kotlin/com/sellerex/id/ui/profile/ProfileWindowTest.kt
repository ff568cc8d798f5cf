/*
 * Presents the example game's ID window on the own profile and checks its tabs, badges and buttons
 * against the stub server's fixture accounts. Each test goes through open, which sets the remote
 * disableSocial flag, starts the game, runs the test's stub set-up and waits until the
 * configuration has arrived with the wanted social flag. It then presents the window and builds
 * the MainActivity from the intent the game started. tearDown removes the flag again so later
 * tests see the default, and rows are read straight from each list's RowAdapter while checks on
 * bound views wait for a holder to exist.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.WindowRows
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.AccountWindow.find
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.util.RowAdapter
import com.telritra.live.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The own profile in the ID window, as SupercellId.present opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileWindowTest {
    /**
     * socialFeature picks between the profile and the first profile screen; setUp runs after the
     * game starts and before the window is presented.
     */
    private fun open(socialFeature: Boolean = true, setUp: (ExampleGame) -> Unit = {}): MainActivity {
        stub.remoteConfiguration.put("disableSocial", !socialFeature)
        val game = StubGame.start()
        setUp(game)
        // Waiting for both the promise and the flag keeps present from choosing a screen on an
        // older configuration.
        awaitUntil { SupercellId.remoteConfigurationPromise?.isCompleted == true &&
            SupercellId.sharedServices.config.getSocialFeatureEnabled() == socialFeature }
        SupercellId.present(game, PresentationInfo.Default(null, null))
        // The activity is built from the intent present started on the game, then driven through
        // setup to a resumed, visible state.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    @After
    fun tearDown() {
        stub.remoteConfiguration.remove("disableSocial")
    }

    /**
     * Reads the adapter's row model, so it sees rows that are not yet laid out.
     */
    private fun MainActivity.rows(listId: Int) = (findViewById<RecyclerView>(listId).adapter as RowAdapter).rows

    @Test
    fun presentShowsTheOwnProfileWithTheFriendsAndSentRequests() {
        val window = open()
        assertTrue(window.backStack.top is ProfileFragment.BackStackEntry)
        awaitUntil { window.findViewById<TextView>(R.id.profile_name)?.text?.toString() == "Alice" }
        // Rows arrive after the friend lists load; the filter below runs once at least one friend
        // row is there.
        awaitUntil { window.rows(R.id.friendsList).any { it is FriendRow } }
        val friends = window.rows(R.id.friendsList).filterIsInstance<FriendRow>()
        // Bob is a friend; Carol has Alice's request pending; Dave's request to Alice is not listed.
        assertEquals(listOf("Bob" to FriendRow.FriendPlayingState.FriendNoSystemState, "Carol" to FriendRow.FriendPlayingState.NotFriendState),
            friends.map { it.username to it.playingState })
        assertTrue(window.rows(R.id.friendsList).contains(PendingHeaderItem))
    }

    @Test
    fun aPlayingFriendShowsAsOnline() {
        val window = open { stub.players.getValue("b").playing = "magic" }
        val list = window.findViewById<RecyclerView>(R.id.friendsList)
        // Until the list has laid out Bob's row, or while he is not in the rows yet (index -1),
        // the holder lookup gives null and the wait goes on.
        awaitUntil { list.findViewHolderForAdapterPosition(window.rows(R.id.friendsList).indexOfFirst { it is FriendRow && it.username == "Bob" })
            ?.itemView?.findViewById<View>(R.id.onlineStatusIndicator)?.visibility == View.VISIBLE }
    }

    @Test
    fun gamesTabListsTheConnectedGamesWithTheirPassCounts() {
        val window = open { stub.addItem("a", "magic"); stub.addItem("a", "magic") }
        // Index 1 is the games tab.
        window.findViewById<ViewPager>(R.id.tab_pager).currentItem = 1
        // A missing list or adapter counts as 0 items, since the elvis binds before the
        // comparison.
        awaitUntil { window.findViewById<RecyclerView>(R.id.gamesList)?.adapter?.itemCount ?: 0 > 0 }
        val games = window.rows(R.id.gamesList)
        assertEquals(mapOf("magic" to true, "legends" to false),
            games.mapNotNull { (it as? GameRow)?.game ?: (it as? NewGameRow)?.game }.associate { it.name to it.hasConnectedSystem })
        val list = window.findViewById<RecyclerView>(R.id.gamesList)
        // The two items added in open for "magic" show as a passes count of 2.
        awaitUntil { list.findViewHolderForAdapterPosition(games.indexOfFirst { it is GameRow && it.game.name == "magic" })
            ?.itemView?.findViewById<TextView>(R.id.passesLabel)?.text?.toString() == "2" }
    }

    @Test
    fun cancellingASentInGameRequestRemovesItFromTheServerAndTheList() {
        // An in-game request from Alice to player-9, held as sender to (game, player id).
        val window = open { stub.inGameRequests.add("a" to ("magic-prod" to "player-9")) }
        awaitUntil { window.rows(R.id.friendsList).any { it is InGameFriendRequestRow } }
        val list = window.findViewById<RecyclerView>(R.id.friendsList)
        val position = window.rows(R.id.friendsList).indexOfFirst { it is InGameFriendRequestRow }
        // Scrolling brings the row into view so that a holder is bound at that position.
        list.scrollToPosition(position)
        awaitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cancelRequestButton).performClick()
        awaitUntil { stub.inGameRequests.isEmpty() && window.rows(R.id.friendsList).none { it is InGameFriendRequestRow } }
    }

    /**
     * The game is set up again through a delegate that forwards everything but getConfig, which
     * adds the suffix, before the window is presented.
     */
    @Test
    fun socialFeatureOffShowsTheFirstProfileWithTheAccountsEmail() {
        // A game whose configuration gives a version suffix.
        val window = open(socialFeature = false) { game ->
            SupercellId.setup(game, object : SupercellIdDelegate by game { override fun getConfig() = game.getConfig().copy(versionSuffix = "-b7") })
        }
        assertTrue(window.backStack.top is ProfileV1Fragment.BackStackEntry)
        awaitUntil { window.findViewById<TextView>(R.id.emailTextView)?.text?.toString() == "a@example.com" }
        // The head has its height, so the email in it shows.
        settle { window.findViewById<View>(R.id.emailTextView).height > 0 }
        // The label joins the build's version name and the configured suffix.
        assertEquals("Version ${BuildConfig.VERSION_NAME}-b7", window.findViewById<TextView>(R.id.versionLabel).text.toString())
    }

    @Test
    fun headBadgesCountTheReceivedRequest() {
        val window = open()
        // Dave's request to Alice is the one received invite: the messages badge and the add-friends badge show it.
        awaitUntil { window.findViewById<TextView>(R.id.profile_messages_indicator)?.text?.toString() == "1" &&
            window.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text?.toString() == "1" }
        assertEquals(View.VISIBLE, window.findViewById<TextView>(R.id.profile_messages_indicator).visibility)
    }

    @Test
    fun theProfilesButtonsOpenTheirScreensAndBackReturns() {
        // Past the onboarding that the profile check may push over the profile.
        val window = WindowRows.open(PresentationInfo.Default(null, null)).window
        // The friends tab's listener is taken off with its view, so each return finds as many.
        val friends = SupercellId.sharedServices.friends
        // Keys are weak references; only those still pointing at a listener count.
        fun listening() = (friends.listeners.keys + friends.pendingListeners.keys).count { it.get() != null }
        // -1 marks the first round, which records the count that later rounds must match.
        var listeners = -1
        listOf(R.id.profile_settings_button to SettingsFragment.BackStackEntry::class.java,
            R.id.profile_messages_button to MessagesFragment.BackStackEntry::class.java,
            R.id.addFriendsButton to InviteFriendsFragment.BackStackEntry::class.java,
            R.id.profile_image to ProfilePicEditorFragment.BackStackEntry::class.java).forEach { (button, entry) ->
            settle { window.backStack.top is ProfileFragment.BackStackEntry && window.findViewById<View>(button)?.isAttachedToWindow == true }
            if (listeners < 0) listeners = listening() else assertEquals(listeners, listening())
            window.findViewById<View>(button).performClick()
            // The profile leaves the window once the transition has ended.
            settle { entry.isInstance(window.backStack.top) && window.find<ProfileFragment>() == null }
            // Back to the profile for the next button.
            window.popBackStack()
        }
        // Closed here, as this class has no @After for WindowRows.
        WindowRows.close()
    }
}
