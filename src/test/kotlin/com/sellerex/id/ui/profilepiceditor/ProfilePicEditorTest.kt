/*
 * Opens the picture editor over the account window and checks that a saved choice reaches the stub
 * player's avatarImage, and for the avatar also the game's setProfile callback. Lists are waited
 * on by child count, so their items are laid out before a child is tapped.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.ui.settings.AccountWindow
import com.sellerex.id.ui.settings.AccountWindow.confirm
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfilePicEditorTest {
    @Test
    fun savedAvatarReachesTheProfileAndTheGame() {
        val window = AccountWindow.open()
        window.pushEntry(ProfilePicEditorFragment.BackStackEntry()) // as the profile's avatar tap does
        // The remote names are knight (Alice's) and wizard.
        awaitUntil { window.findViewById<RecyclerView>(R.id.avatarList)?.childCount == 2 }
        // Child 1 is the second avatar, wizard.
        window.findViewById<RecyclerView>(R.id.avatarList).getChildAt(1).performClick()
        window.findViewById<View>(R.id.profilePicEditorSaveButton).performClick()
        awaitUntil { stub.players.getValue("a").avatarImage == "wizard" }
        assertEquals("setProfile(Alice, wizard)", awaitCallback("setProfile(Alice, wizard"))
    }

    @Test
    fun backWithAChangedBackgroundOffersToSaveIt() {
        // Two gradients of two colours each, so the background list gets two items.
        stub.remoteConfiguration.put("gradients", JSONArray(listOf(JSONArray(listOf("#FF0000", "#00FF00")), JSONArray(listOf("#0000FF", "#FFFFFF")))))
        val window = AccountWindow.open()
        window.pushEntry(ProfilePicEditorFragment.BackStackEntry())
        awaitUntil { window.findViewById<RecyclerView>(R.id.backgroundList)?.childCount == 2 }
        window.findViewById<RecyclerView>(R.id.backgroundList).getChildAt(1).performClick()
        window.findViewById<View>(R.id.profilePicEditorBackButton).performClick()
        // Back with an unsaved change opens a dialog; OK saves it.
        window.confirm()
        // The avatar keeps its name and gains the picked gradient's index: the second, 1.
        awaitUntil { stub.players.getValue("a").avatarImage == "knight:1" }
        stub.remoteConfiguration.remove("gradients")
    }
}
