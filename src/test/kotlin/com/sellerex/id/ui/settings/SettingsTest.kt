/*
 * Provides AccountWindow, the shared way these UI tests open the ID window signed in as Alice, and
 * tests the settings screen pushed on it. open stores the extra accounts, switches back to Alice
 * and presents the saved-accounts screen; find and confirm then look up fragments and tap through
 * confirm dialogs. The tests change marketing consent globally and per scope, see a failed change
 * undone, and log out.
 */
package com.sellerex.id.ui.settings

import android.view.View
import androidx.fragment.app.Fragment
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.Checkbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Opens the ID window of the example game signed in as Alice, [others] stored too. It starts on the
 * saved accounts, as the profile screen is not this area's; tests push their screen from there.
 */
internal object AccountWindow {
    fun open(others: List<IdAccount> = emptyList()): MainActivity {
        val game = StubGame.start()
        // Alice is the first stored account when the game starts; switching to her last leaves her
        // signed in with the others stored.
        val alice = SupercellId.accounts.first()
        (others + alice).forEach(SupercellId::switchAccount)
        SupercellId.present(game, PresentationInfo.Default("profile-selector", null))
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * Searches the activity's fragments and one level of their children, returning the last
     * instance of T, so a fragment nested deeper is not found.
     */
    inline fun <reified T : Fragment> MainActivity.find(): T? = supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().lastOrNull()

    /** Taps OK on the confirm dialog on top. */
    fun MainActivity.confirm() {
        // Waits for the dialog's view, not only the fragment, so the button exists.
        awaitUntil { supportFragmentManager.findFragmentByTag("popupDialog")?.view != null }
        supportFragmentManager.findFragmentByTag("popupDialog")!!.requireView().findViewById<View>(R.id.okButton).performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun openSettings(marketing: Boolean = false): MainActivity = AccountWindow.open().also {
        // Set before the settings push, so the screen loads this value.
        stub.players.getValue("a").marketing = marketing
        it.pushEntry(SettingsFragment.BackStackEntry())
        awaitUntil { scopeRow(it, "news") != null }
    }

    /**
     * A scope's row is the child tagged with its IdSubscriptions.Scope; null until the container
     * exists.
     */
    private fun scopeRow(window: MainActivity, scope: String): View? = window.findViewById<android.view.ViewGroup>(R.id.profileSubscriptionsContainer)
        ?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { (it.tag as? IdSubscriptions.Scope)?.id == scope } }

    @Test
    fun marketingConsentChangesForAllAndForOneScope() {
        val window = openSettings()
        window.findViewById<View>(R.id.generalSubscribeSwitch).performClick()
        awaitUntil { stub.players.getValue("a").marketing }
        // Turning marketing on sets each scope, here news and offers.
        assertEquals(mapOf("news" to true, "offers" to true), stub.players.getValue("a").consents)
        awaitUntil { scopeRow(window, "news")!!.findViewById<Checkbox>(R.id.consentCheckBox).isChecked }
        scopeRow(window, "news")!!.findViewById<View>(R.id.consentCheckBox).performClick()
        awaitUntil { stub.players.getValue("a").consents["news"] == false }
        // Unticking one scope leaves the others as they were.
        assertEquals(true, stub.players.getValue("a").consents["offers"])
    }

    @Test
    fun failedScopeChangePutsTheStoredConsentBackAndShowsTheError() {
        val window = openSettings(marketing = true)
        stub.failures["/api/account/settings.setConsent"] = "generic"
        val box = scopeRow(window, "news")!!.findViewById<Checkbox>(R.id.consentCheckBox)
        box.performClick()
        // Waits for the stub to have used the failure and for the box to be unticked again.
        awaitUntil { stub.failures.isEmpty() && !box.isChecked }
        awaitUntil { window.supportFragmentManager.findFragmentByTag("errorDialog") != null }
        // The stored consent stays false, matching the box.
        assertEquals(false, stub.players.getValue("a").consents["news"])
    }

    @Test
    fun logOutForgetsTheAccountAndTellsTheGame() {
        val window = openSettings()
        window.findViewById<View>(R.id.logoutButton).performClick()
        // confirm is an extension declared inside AccountWindow, so it is called in that object's
        // scope.
        with(AccountWindow) { window.confirm() }
        awaitCallback("logOut()")
        assertTrue(SupercellId.accounts.none { it.supercellId == "a" })
        assertEquals(null, SupercellId.sharedServices.account)
        // Logging out closes the window.
        assertTrue(window.isFinishing)
    }
}
