/*
 * Opens another player's public profile and checks how each relationship action changes the
 * fragment's state, its buttons and the stub server, failed actions included. The top-level
 * helpers are shared: openWindow presents the window and gets it past the onboarding, awaitBody
 * waits for a body fragment with a view, and rows and rowView read and bind rows of any RowAdapter
 * list. open in the test class combines them and waits until the profile is loaded, so every test
 * starts from ProfileState.Loaded.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens the ID window on [info] for Alice against the stand-in, past the onboarding its profile check may push. */
internal fun openWindow(info: PresentationInfo, setUp: () -> Unit = {}): MainActivity {
    // setUp runs after the game starts and before present, so stub changes are in place for the
    // first load.
    val game = StubGame.start()
    setUp()
    SupercellId.present(game, info)
    val window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    awaitUntil { SupercellId.sharedServices.profile.value != null }
    // After the own profile has loaded, the main looper gets 50 rounds of idling 10 ms apart,
    // about half a second, so work posted after the load can push its screens.
    repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    // If the onboarding came on top, the window's entries are pushed again so they stand above it.
    if (window.backStack.top is OnboardingFlowFragment.BackStackEntry) window.pushEntries(*window.entries)
    return window
}

/** The body fragment of this type, once it is on top of the back stack with its view. */
internal inline fun <reified T : Fragment> MainActivity.awaitBody(): T {
    // Fragments are looked up with their class name as tag; the view check keeps a caller from
    // reading views too early.
    awaitUntil { backStack.top?.bodyFragmentClass() == T::class.java && supportFragmentManager.findFragmentByTag(T::class.java.name)?.view != null }
    return supportFragmentManager.findFragmentByTag(T::class.java.name) as T
}

/**
 * An absent or different adapter gives no rows, so waits on rows keep polling instead of failing.
 */
internal fun RecyclerView.rows(): List<Row> = (adapter as? RowAdapter)?.rows.orEmpty()

/** The view of the first row matching [match], bound into a fresh holder (which then follows the list's changes). */
internal fun RecyclerView.rowView(match: (Row) -> Boolean): View {
    awaitUntil { rows().any(match) }
    val adapter = adapter as RowAdapter
    // The first match's position at this moment picks both the view type and the row bound.
    val position = adapter.rows.indexOfFirst(match)
    return adapter.createViewHolder(this, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.containerView
}

@RunWith(RobolectricTestRunner::class)
class PublicProfileTest {
    private fun open(scid: String, setUp: () -> Unit = {}): PublicProfileFragment =
        openWindow(PresentationInfo.PublicProfile(scid), setUp).awaitBody<PublicProfileFragment>().also { fragment ->
            awaitUntil { fragment.profileState is ProfileState.Loaded }
        }

    /**
     * Reads from the fragment's own view; requireView throws if it has none.
     */
    private fun PublicProfileFragment.visibility(id: Int) = requireView().findViewById<View>(id).visibility

    @Test
    fun strangersProfileSendsAFriendRequest() {
        // Eve is added in set-up, so she exists on the first load with no relation to Alice.
        val fragment = open("e") { stub.addPlayer("e", "Eve", "magic" to 5) }
        assertEquals(IdRelationshipStatus.Strangers, fragment.profileState?.relationship)
        fragment.requireView().findViewById<View>(R.id.publicProfileAddButton).performClick()
        awaitUntil { fragment.profileState?.relationship is IdRelationshipStatus.Acquaintance.RequestSent }
        // Requests are keyed sender to receiver.
        assertTrue(stub.requests.containsKey("a" to "e"))
        assertEquals(View.VISIBLE, fragment.visibility(R.id.publicProfileRelationship))
        assertEquals(View.VISIBLE, fragment.visibility(R.id.publicProfileCancelButton))
        assertEquals(View.GONE, fragment.visibility(R.id.publicProfileAddButton))
    }

    @Test
    fun receivedRequestIsAcceptedFromTheProfile() {
        val fragment = open("d")
        assertTrue(fragment.profileState?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)
        fragment.requireView().findViewById<View>(R.id.publicProfileAcceptButton).performClick()
        awaitUntil { fragment.profileState?.relationship is IdRelationshipStatus.Acquaintance.Friends }
        assertTrue(setOf("a", "d") in stub.friendships)
        assertEquals(View.GONE, fragment.visibility(R.id.publicProfileAcceptButton))
    }

    private fun PublicProfileFragment.errorText(): String? {
        awaitUntil { requireActivity().supportFragmentManager.findFragmentByTag("errorDialog") != null }
        // The dialog carries its text in the "text" argument.
        return requireActivity().supportFragmentManager.findFragmentByTag("errorDialog")!!.requireArguments().getString("text")
    }

    @Test
    fun acceptingAWithdrawnRequestKeepsTheRequestAndShowsTheError() {
        val fragment = open("d")
        // Dave's request is removed behind the screen's back, so the accept meets a missing
        // request.
        synchronized(stub) { stub.requests.remove("d" to "a") }
        fragment.requireView().findViewById<View>(R.id.publicProfileAcceptButton).performClick()
        // The action ends with the state loaded again; the relationship from before the tap is
        // kept.
        awaitUntil { fragment.profileState is ProfileState.Loaded }
        assertTrue(fragment.profileState?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)
        assertEquals("api_error_no_request", fragment.errorText())
        assertTrue(stub.friendships.none { "d" in it })
    }

    @Test
    fun addingAGoneAccountShowsTheError() {
        val fragment = open("e") { stub.addPlayer("e", "Eve", "magic" to 5) }
        // Eve is removed after the profile loaded, so the add targets a player the stub no longer
        // has.
        synchronized(stub) { stub.players.remove("e") }
        fragment.requireView().findViewById<View>(R.id.publicProfileAddButton).performClick()
        awaitUntil { fragment.profileState is ProfileState.Loaded }
        assertEquals(IdRelationshipStatus.Strangers, fragment.profileState?.relationship)
        assertEquals("api_error_user_not_found", fragment.errorText())
    }

    @Test
    fun unknownPlayerShowsTheErrorAndLeaves() {
        val window = openWindow(PresentationInfo.PublicProfile("unknown-id"))
        val fragment = window.awaitBody<PublicProfileFragment>()
        assertEquals("api_error_generic", fragment.errorText())
        window.supportFragmentManager.findFragmentByTag("errorDialog")!!.requireView().findViewById<View>(R.id.errorOkButton).performClick()
        settle { window.isFinishing || window.backStack.top !is PublicProfileFragment.BackStackEntry }
    }

    @Test
    fun failedActionKeepsTheRelationshipAndItsButton() {
        // Alice's request to Carol is pending, so the profile offers cancel.
        val fragment = open("c")
        // The failure is keyed by the endpoint path the cancel calls.
        stub.failures["/api/social/v2/friends.cancelRequest"] = "generic"
        fragment.requireView().findViewById<View>(R.id.publicProfileCancelButton).performClick()
        awaitUntil { fragment.profileState is ProfileState.Loaded }
        assertTrue(fragment.profileState?.relationship is IdRelationshipStatus.Acquaintance.RequestSent)
        assertTrue(stub.requests.containsKey("a" to "c"))
        assertEquals(View.VISIBLE, fragment.visibility(R.id.publicProfileCancelButton))
    }

    @Test
    fun passIsDonatedToAFriendFromTheGamesTab() {
        // Lists "magic" under showGameDonatePass; set-up gives Alice one item in it to give.
        stub.remoteConfiguration.put("showGameDonatePass", JSONArray(listOf("magic")))
        val fragment = open("b") { stub.addItem("a", "magic") }
        // Bob is Alice's friend, so his games tab holds the donation row.
        val row = fragment.requireView().findViewById<RecyclerView>(R.id.gamesList).rowView { it is SystemRow && it.system.game == "magic" }
        awaitUntil { row.findViewById<View>(R.id.donateButtonGroup).visibility == View.VISIBLE }
        row.findViewById<View>(R.id.donateButton).performClick()
        awaitUntil { row.findViewById<View>(R.id.donatePendingGroup).visibility == View.VISIBLE }
        // The donation creates an item owned by Bob, and Alice's own item is marked as being
        // donated.
        awaitUntil { synchronized(stub) { stub.items.values.any { it.owner == "b" } } }
        assertEquals("DONATE_PENDING", stub.items.values.first { it.owner == "a" }.status.getString("status"))
        // The sent donation keeps the row pending once the inventory is loaded again.
        awaitUntil { row.findViewById<View>(R.id.donateButtonGroup).visibility == View.GONE && row.findViewById<View>(R.id.donatePendingGroup).visibility == View.VISIBLE }
    }
}
