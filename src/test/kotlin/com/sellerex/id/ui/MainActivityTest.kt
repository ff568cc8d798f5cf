/*
 * Opens the ID window the way a game does and checks how its back stack ends. The game presents
 * through SupercellId, and the test builds MainActivity from the intent that present started.
 * open() first sets the stub's maintenance flag, then waits until the remote configuration has
 * loaded and MainActivity agrees with it. Only after that does it present, so the window starts in
 * the intended mode. Each test then presses back, taps close or retry, or delays the settings
 * answer, and checks the entries, the game's windowDidDismiss() callback and whether the activity
 * is finishing.
 */
package com.sellerex.id.ui

import android.view.View
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleGame
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ID window's back stack: dismissing at the root, and maintenance mode. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun open(maintenance: Boolean = false): MainActivity {
        stub.remoteConfiguration.put("maintenance", maintenance)
        val game = StubGame.start()
        // Presenting before this could open the window with the previous test's maintenance state.
        awaitUntil { SupercellId.remoteConfigurationPromise?.isCompleted == true && MainActivity.isMaintenanceMode == maintenance }
        SupercellId.present(game, PresentationInfo.Default(null, null))
        // nextStartedActivity is the intent that present() started from the game, so the window
        // gets whatever that intent carries.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    @After
    fun tearDown() {
        // The flag would otherwise leak into later tests through the shared stub.
        stub.remoteConfiguration.remove("maintenance")
    }

    @Test
    fun backPopsTheStackAndAtTheRootDismissesAndTheGameHearsIt() {
        val window = open()
        val root = window.entryList.toList()
        // One extra entry above the root; a single back must remove just it and not dismiss.
        window.pushEntry(MaintenanceModeFragment.BackStackEntry())
        window.onBackPressed()
        assertEquals(root, window.entryList.toList())
        assertFalse(ExampleGame.callbacks.contains("windowDidDismiss()"))
        // One back per root entry; the last one, at the root, dismisses the window.
        repeat(root.size) { window.onBackPressed() }
        awaitCallback("windowDidDismiss()")
        assertTrue(window.isFinishing)
    }

    @Test
    fun closeButtonDismisses() {
        val window = open()
        awaitUntil { window.supportFragmentManager.findFragmentById(R.id.navigation)?.view != null }
        window.supportFragmentManager.findFragmentById(R.id.navigation)!!.requireView()
            .findViewById<View>(R.id.navigation_close_button).performClick()
        assertTrue("top: ${window.entryList}", ExampleGame.callbacks.contains("windowDidDismiss()"))
        assertTrue(window.isFinishing)
    }

    @Test
    fun maintenanceModeShowsItsScreenAndRetryLeavesIt() {
        val window = open(maintenance = true)
        // In maintenance mode the window opens on the maintenance entry instead of its usual root.
        assertTrue(window.backStack.top is MaintenanceModeFragment.BackStackEntry)
        awaitUntil { window.findViewById<View>(R.id.maintenanceRetryButton) != null }
        window.findViewById<View>(R.id.maintenanceRetryButton).performClick()
        awaitCallback("windowDidDismiss()")
        assertTrue(window.isFinishing)
    }

    @Test
    fun aSettingsAnswerAfterTheWindowOpenedLeavesTheProfileShown() {
        StubGame.start()
        awaitUntil { SupercellId.remoteConfigurationPromise?.isCompleted == true && !MainActivity.isMaintenanceMode }
        // The stand-in answers nothing while another thread holds it, so the settings come late.
        val holding = CountDownLatch(1)
        val opened = CountDownLatch(1)
        // The thread takes the stub's monitor and holds it until opened is counted down;
        // holding.await makes sure the lock is taken before the game starts.
        thread { synchronized(stub) { holding.countDown(); opened.await() } }
        holding.await()
        // This start's configuration request is blocked by the held lock.
        val game = StubGame.start()
        SupercellId.present(game, PresentationInfo.Default(null, null))
        val window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // Recorded before the late settings answer, for comparison at the end.
        val entries = window.entryList.toList()
        // Releases the stub so the delayed settings answer arrives after the window is built.
        opened.countDown()
        settle { SupercellId.remoteConfigurationPromise?.isCompleted == true &&
            window.findViewById<TextView>(R.id.profile_name)?.takeIf { it.isShown }?.text?.toString() == "Alice" }
        // The late answer must not rebuild or replace the back stack.
        assertEquals(entries, window.entryList)
    }
}
